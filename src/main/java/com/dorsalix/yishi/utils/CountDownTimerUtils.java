/*
 * Drives a TextView from CountDownTimer callbacks: each tick disables it and shows the remaining
 * whole seconds, and the finish callback re-enables it. The caller chooses the total and the tick
 * length and must call start.
 */
package com.dorsalix.yishi.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中不可点并显示剩余秒数，结束后恢复为“重新获取”。
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division truncates, so 59,400 ms left shows as "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setEnabled(true);
    }
}
