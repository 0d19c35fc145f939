/*
 * Bottom sheet list built at runtime: setListItem fills ll_items with one centred TextView per
 * string, and a tap dismisses the dialog, then reports that string and its index.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalix.yishi.R;

import java.util.List;

/** 底部的选项列表：点一项先关闭对话框，再回调该项的文字和序号 */
public class SelectItemDialog extends BottomDialog {

    public interface ISelectItemListener {
        void onSelectItem(String item, int position);
    }

    private final ISelectItemListener mListener;

    public SelectItemDialog(Context context, ISelectItemListener listener) {
        // A null ClickListener with no ids means the base class wires only tv_cancel and never
        // calls the listener.
        super(context, R.layout.dialog_select_item, null);
        mListener = listener;
    }

    /**
     * Can be called again to swap the options, since old rows are removed first. Padding 40 is in
     * pixels; text size 16 is in sp.
     */
    public void setListItem(List<String> items) {
        LinearLayout llItems = findViewById(R.id.ll_items);
        llItems.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Each row captures its own copies, so tapping the third row reports position 2.
            final String item = items.get(i);
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 40, 0, 40);
            tv.setOnClickListener(v -> {
                dismiss();
                mListener.onSelectItem(item, position);
            });
            llItems.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
