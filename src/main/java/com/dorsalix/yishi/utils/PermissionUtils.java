/*
 * Requests runtime permissions through a builder chain: permission expands group names into single
 * permissions, callback stores the listener, and request checks each one against the application
 * context, so Utils.init must have run first. When all are already granted, onGranted runs at once
 * on the calling thread. Otherwise the builder is parked in the static sPending slot and
 * PermissionActivity is started; it reads the denied list, shows the system dialog and reports one
 * combined result. The slot holds a single builder, so the activity works with whichever request
 * set it last.
 */
package com.dorsalix.yishi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：PermissionUtils.permission(...).callback(...).request()。
 * 权限组名（如 Manifest.permission_group.CONTACTS）展开为组内的权限；已全部授予时直接 onGranted，
 * 否则由透明的 PermissionActivity 弹出系统申请框，结果在主线程回调。
 */
public final class PermissionUtils {

    /**
     * The only link from request() to PermissionActivity; it is set just before the activity
     * starts and cleared as soon as its result arrives.
     */
    private static PermissionUtils sPending;

    /**
     * Single permission names after group expansion, in call order; duplicates are kept, so
     * permission(CONTACTS, READ_CONTACTS) lists READ_CONTACTS twice.
     */
    private final List<String> mPermissions = new ArrayList<>();
    /**
     * Filled by request() with the names not yet granted; this is exactly the list the system
     * dialog asks for.
     */
    private final List<String> mDenied = new ArrayList<>();
    private SimpleCallback mCallback;

    public static PermissionUtils permission(String... permissions) {
        PermissionUtils utils = new PermissionUtils();
        for (String permission : permissions) {
            // Example: CONTACTS becomes READ_CONTACTS and WRITE_CONTACTS; a name outside the three
            // groups passes through unchanged as a one-element array.
            utils.mPermissions.addAll(Arrays.asList(expand(permission)));
        }
        return utils;
    }

    private static String[] expand(String permission) {
        switch (permission) {
            case Manifest.permission_group.CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            case Manifest.permission_group.LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case Manifest.permission_group.STORAGE:
                //Android 13 起读写存储权限不再授予，媒体文件改用 READ_MEDIA_*
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                        : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[]{permission};
        }
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * callback must be set before this call, because both outcomes invoke mCallback with no null
     * check.
     */
    public void request() {
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                mDenied.add(permission);
            }
        }
        if (mDenied.isEmpty()) {
            mCallback.onGranted();
            return;
        }
        sPending = this;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        Utils.getApp().startActivity(new Intent(Utils.getApp(), PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * 透明页面，只用来弹出系统权限申请框（需在清单中声明，主题透明）。
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request code 1 is never checked in the result handler; the names asked for come
            // from the builder parked in sPending.
            ActivityCompat.requestPermissions(this, sPending.mDenied.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The builder is taken and the slot cleared before finishing, so the callback runs
            // with no request left pending.
            PermissionUtils request = sPending;
            sPending = null;
            finish();
            // An empty result array counts as denied, and a single refusal denies the whole
            // request. Example: results [GRANTED, DENIED] give true & true & false = false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                request.mCallback.onGranted();
            } else {
                request.mCallback.onDenied();
            }
        }
    }
}
