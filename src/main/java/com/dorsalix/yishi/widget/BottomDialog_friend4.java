/*
 * Friend-adding guide that passes the app name 小红书 into the shared dialog_friend layout.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

/** 批量加小红书好友的指引 */
public class BottomDialog_friend4 extends BottomDialog_friend {
    public BottomDialog_friend4(Context context, ClickListener listener) {
        super(context, listener, "小红书");
    }
}
