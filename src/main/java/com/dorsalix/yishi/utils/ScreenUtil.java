/*
 * Reads the system display metrics to get the screen width in pixels and to convert dp to pixels.
 */
package com.dorsalix.yishi.utils;

import android.content.res.Resources;

public class ScreenUtil {

    //屏幕宽度（像素）
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
        // pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
