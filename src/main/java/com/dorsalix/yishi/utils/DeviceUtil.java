/*
 * Reads ANDROID_ID and derives a fixed-length id from it with a name-based UUID, so the same
 * ANDROID_ID always gives the same result.
 */
package com.dorsalix.yishi.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备标识（不需要 READ_PHONE_STATE 权限）。
 */
public class DeviceUtil {

    //系统的 ANDROID_ID，取不到时为 ""
    public static String getOrigAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    //由 ANDROID_ID 生成的 32 位大写十六进制设备号
    public static String getDeviceId(Context context) {
        // The 36-character UUID loses its four hyphens, leaving 32 hex digits. They are
        // upper-cased with Locale.ROOT so the device language has no effect on the result.
        return UUID.nameUUIDFromBytes(getOrigAndroidID(context).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase(Locale.ROOT);
    }
}
