/*
 * Shows a plain system toast, long or short depending on the flag, with no layout or styling of
 * its own.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.widget.Toast;

public class ToastBlack {

    public static void showText(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
