/*
 * Keeps the application context passed to init for helpers in this package; getApp returns null
 * until init has run.
 */
package com.dorsalix.yishi.utils;

import android.content.Context;

/**
 * 保存应用 Context，供 ToastUtils、PermissionUtils 使用。
 */
public class Utils {

    private static Context sApp;

    public static void init(Context context) {
        // Storing the application context rather than the one passed in keeps an activity given to
        // init from being held.
        sApp = context.getApplicationContext();
    }

    static Context getApp() {
        return sApp;
    }
}
