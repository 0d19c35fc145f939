/*
 * Friend-adding guide that passes the app name 快手 into the shared dialog_friend layout.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

/** 批量加快手好友的指引 */
public class BottomDialog_friend3 extends BottomDialog_friend {
    public BottomDialog_friend3(Context context, ClickListener listener) {
        super(context, listener, "快手");
    }
}
