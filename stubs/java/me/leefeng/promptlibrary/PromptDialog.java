// Stand-in for PromptDialog (not served): a warning prompt with a row of buttons; a button closes the prompt and
// then calls its listener.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Builder builder = new Builder();

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    /**
     * Only the message and the buttons are shown, without the warning icon that the real prompt
     * draws above the text.
     */
    public void showWarnAlert(String text, PromptButton... buttons) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(builder.touchAble);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(builder.round));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(background);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        message.setPadding(dp(24), dp(24), dp(24), dp(24));
        root.addView(message);
        LinearLayout row = new LinearLayout(activity);
        for (final PromptButton button : buttons) {
            TextView view = new TextView(activity);
            view.setText(button.getText());
            view.setTextColor(button.textColor);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, dp(12), 0, dp(12));
            StateListDrawable pressed = new StateListDrawable();
            pressed.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(button.focusBacColor));
            view.setBackground(pressed);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (button.listener == null) {
                        return;
                    }
                    Runnable click = new Runnable() {
                        @Override
                        public void run() {
                            button.listener.onClick(button);
                        }
                    };
                    if (button.delyClick) {
                        new Handler(Looper.getMainLooper()).post(click);
                    } else {
                        click.run();
                    }
                }
            });
            row.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    public static class Builder {
        boolean touchAble = true;
        float round = 8;

        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        public Builder round(float round) {
            this.round = round;
            return this;
        }

        // 只用于加载/成功提示，本应用未用到
        public Builder loadingDuration(long duration) {
            // The duration is dropped here, while the real builder keeps it as the time that
            // loading and success prompts stay up.
            return this;
        }
    }
}
