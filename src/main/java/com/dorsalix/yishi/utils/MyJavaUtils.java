/*
 * Lazily creates one normal-weight sans-serif Typeface and returns that same instance to every
 * later caller; the context argument plays no part in the result.
 */
package com.dorsalix.yishi.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 页面文字统一用的字体，创建一次后复用（列表每行都会取）。
 */
public class MyJavaUtils {

    private static Typeface sTypeface;

    public static Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            sTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return sTypeface;
    }
}
