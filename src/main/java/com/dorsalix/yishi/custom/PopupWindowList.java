/*
 * Wraps a ListPopupWindow that shows strings with the platform's simple list item layout, anchored
 * to a view.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/** 挂在某个视图下方的文字列表弹窗 */
public class PopupWindowList {
    private final Context mContext;
    private final ListPopupWindow mPopup;

    public PopupWindowList(Context context) {
        mContext = context;
        mPopup = new ListPopupWindow(context);
    }

    public void setAnchorView(View anchor) {
        mPopup.setAnchorView(anchor);
    }

    public void setItemData(List<String> data) {
        // Each call replaces the adapter with a new one built over the given list.
        mPopup.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, data));
    }

    public void setModal(boolean modal) {
        mPopup.setModal(modal);
    }

    public void show() {
        mPopup.show();
    }

    public void hide() {
        // hide closes the popup; show can open it again.
        mPopup.dismiss();
    }

    // 调用方在 show() 之后才设置，所以也交给已经显示的列表
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mPopup.setOnItemClickListener(listener);
        mPopup.getListView().setOnItemClickListener(listener);
    }
}
