/*
 * A dialog built from dialog_tip with a title, a message and confirm and cancel buttons, all set
 * through setters.
 */
package com.dorsalix.yishi.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorsalix.yishi.R;

/**
 * 两个按钮的提示框：点任一按钮先关闭对话框，再把被点的按钮交给监听器
 * (R.id.dialog_btn_sure / R.id.dialog_btn_cancel)。
 */
public class TipDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnSure;
    private final TextView btnCancel;

    public TipDialog(Context context, View.OnClickListener listener) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        tvTitle = findViewById(R.id.dialog_title);
        tvMessage = findViewById(R.id.dialog_message);
        btnSure = findViewById(R.id.dialog_btn_sure);
        btnCancel = findViewById(R.id.dialog_btn_cancel);
        View.OnClickListener click = v -> {
            // Because dismiss runs before the listener, the dialog is already closing whatever the
            // listener then does.
            dismiss();
            listener.onClick(v);
        };
        btnSure.setOnClickListener(click);
        btnCancel.setOnClickListener(click);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleSize(float size) {
        tvTitle.setTextSize(size);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setMessageSize(float size) {
        tvMessage.setTextSize(size);
    }

    public void setBtnSure(String text) {
        btnSure.setText(text);
    }

    public void setBtnCancel(String text) {
        btnCancel.setText(text);
    }

    // 传 View.VISIBLE：只留确定按钮
    public void setBtnOnlySure(int visibility) {
        // Any value other than View.VISIBLE shows the cancel button again.
        btnCancel.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
