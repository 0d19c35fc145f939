/*
 * Sets the status bar icon appearance on an activity's window through the AndroidX compat insets
 * controller, built from the window and its decor view.
 */
package com.dorsalix.yishi.utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

public class UtilsStyle {

    //状态栏文字和图标：dark 为深色（用于浅色背景），否则为白色
    public static void setStatusBarMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(dark);
    }
}
