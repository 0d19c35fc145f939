/*
 * A TipDialog that reports only the confirm button through onClickOk.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;

import com.dorsalix.yishi.R;

/** DialogHelper 弹出的提示框：只有确定按钮回调 onClickOk。 */
public class AlertDialog extends TipDialog {

    public interface OnClickOkListener {
        void onClickOk();
    }

    public AlertDialog(Context context, OnClickOkListener listener) {
        super(context, v -> {
            // Cancel still closes the dialog, because TipDialog dismisses first, but nothing is
            // called back.
            if (v.getId() == R.id.dialog_btn_sure) {
                listener.onClickOk();
            }
        });
    }
}
