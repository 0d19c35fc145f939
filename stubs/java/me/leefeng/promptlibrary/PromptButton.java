// Stand-in for PromptDialog's PromptButton (not served): a button of a prompt.
package me.leefeng.promptlibrary;

import android.graphics.Color;

public class PromptButton {
    private final String text;
    final PromptButtonListener listener;
    int textColor = Color.BLACK;
    int focusBacColor = 0xFFDDDDDD;
    boolean delyClick;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setFocusBacColor(int color) {
        focusBacColor = color;
    }

    // true：对话框关闭后再回调
    public void setDelyClick(boolean delay) {
        delyClick = delay;
    }
}
