/*
 * Pretty-prints JSON text with four-space indentation for logging, and writes long messages to
 * Logcat in slices of at most LOG_CHUNK characters each.
 */
package com.dorsalix.yishi.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志用：把 JSON 文本排版成缩进格式；长日志分段打印。
 */
public class JsonFormat {

    private static final int LOG_CHUNK = 3000;

    //不是 JSON 的文本原样返回
    public static String format(String s) {
        try {
            String t = s.trim();
            // Only the first non-blank character picks the parser; text such as "  {bad" that
            // fails to parse comes back unchanged and untrimmed.
            if (t.startsWith("{")) {
                return new JSONObject(t).toString(4);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t).toString(4);
            }
        } catch (JSONException e) {
            return s;
        }
        return s;
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null". A 7000-character message is
        // logged as slices 0–3000, 3000–6000 and 6000–7000; an empty one logs nothing.
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += LOG_CHUNK) {
            Log.i(tag, text.substring(start, Math.min(text.length(), start + LOG_CHUNK)));
        }
    }
}
