// Stand-in for SmartRefreshLayout 1.x ClassicsHeader: a plain text header, the layout's default.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public View getView() {
        return this;
    }

    // 第一个颜色为背景色，第二个为文字颜色（无则按背景取白或灰）
    @Override
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        setTextColor(colors.length > 1 ? colors[1] : colors[0] == Color.WHITE ? 0xFF666666 : Color.WHITE);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // On None the stub keeps the last text, such as 正在刷新..., while the real header goes back
        // to its pull-down text.
        switch (newState) {
            case PullDownToRefresh:
                setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                setText("释放立即刷新");
                break;
            case Refreshing:
                setText("正在刷新...");
                break;
            default:
                break;
        }
    }
}
