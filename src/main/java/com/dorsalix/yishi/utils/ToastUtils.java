/*
 * Shows a short toast through the application context kept by Utils, so Utils.init must run first.
 */
package com.dorsalix.yishi.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void showShort(String text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
