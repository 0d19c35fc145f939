/*
 * Delegates to StringUtils.isEmpty, so null and zero-length strings both count as empty.
 */
package com.dorsalix.yishi.utils;

/**
 * 同 StringUtils。
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
