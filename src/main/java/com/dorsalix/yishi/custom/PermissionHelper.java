/*
 * Explains why a permission is needed and offers to open this app's system settings page.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorsalix.yishi.R;

public class PermissionHelper {

    /** 权限曾被拒绝时说明原因，确定后打开本应用的系统设置页去开启 */
    public static void showPermissionDialog(Context context, String permissionLabel) {
        TipDialog dialog = new TipDialog(context, v -> {
            if (v.getId() == R.id.dialog_btn_sure) {
                // Opens the application-details settings screen for this app's own package.
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)));
            }
        });
        dialog.setTitle("权限申请");
        dialog.setMessage("使用该功能需要" + permissionLabel + "权限，请在设置中开启");
        dialog.setBtnSure("去设置");
        dialog.setBtnCancel("取消");
        dialog.show();
    }
}
