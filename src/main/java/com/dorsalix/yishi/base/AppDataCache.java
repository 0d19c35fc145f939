/*
 * A process-wide singleton that reads and writes the preferences file "app_data_cache" through the
 * application context.
 */
package com.dorsalix.yishi.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsalix.yishi.MyApplication;

/**
 * 本地键值缓存（登录会话、用户信息、系统参数），存在应用的 SharedPreferences 里，重启后仍在。
 * 没有的字符串返回 ""，没有的整数返回 0。
 */
public class AppDataCache {

    private static final String SESSION_ID = "session_id";
    private static final AppDataCache INSTANCE = new AppDataCache();

    public static AppDataCache getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are looked up on every call instead of being kept in a field.
     */
    private SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("app_data_cache", Context.MODE_PRIVATE);
    }

    public String getSessionId() {
        return getString(SESSION_ID);
    }

    /** A new session starts as a non-member until GetAppUser says otherwise. */
    public void setSessionId(String sessionId) {
        putString(SESSION_ID, sessionId);
        // Every new session id also resets "is_vip" to "0".
        putString("is_vip", "0");
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
