/*
 * Treats null and zero-length text as empty; a string holding only spaces is not empty.
 */
package com.dorsalix.yishi.utils;

public class StringUtils {

    //null 或空串
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
