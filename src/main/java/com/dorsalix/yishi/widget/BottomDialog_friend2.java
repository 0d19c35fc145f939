/*
 * Friend-adding guide that passes the app name 抖音 into the shared dialog_friend layout.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

/** 批量加抖音好友的指引 */
public class BottomDialog_friend2 extends BottomDialog_friend {
    public BottomDialog_friend2(Context context, ClickListener listener) {
        super(context, listener, "抖音");
    }
}
