// Stand-in for AppUpdateManager (not served): shows the update dialog with the new version and what changed.
// 立即更新 hands the APK URL to Android's DownloadManager; installing the download is outside the app.
package com.hailong.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

public class AppUpdateManager {

    private AppUpdateManager(final Builder builder) {
        final AlertDialog dialog = new AlertDialog.Builder(builder.activity)
                .setTitle("发现新版本 " + builder.newVerName)
                .setMessage(TextUtils.join("\n", builder.updateContent))
                .setCancelable(!builder.updateForce)
                .setPositiveButton("立即更新", null)
                .setNegativeButton(builder.updateForce ? null : "以后再说", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager downloads = (DownloadManager) builder.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        downloads.enqueue(new DownloadManager.Request(Uri.parse(builder.apkUrl))
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
                        // 强制更新时对话框保持，其余关闭
                        if (builder.updateForce) {
                            v.setEnabled(false);
                            ((AlertDialog) d).setMessage("正在下载...");
                        } else {
                            d.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private String apkUrl;
        private String newVerName;
        private boolean updateForce;
        private String[] updateContent = {};

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder newVerName(String newVerName) {
            this.newVerName = newVerName;
            return this;
        }

        public Builder updateForce(boolean updateForce) {
            this.updateForce = updateForce;
            return this;
        }

        public Builder updateContent(String[] updateContent) {
            this.updateContent = updateContent;
            return this;
        }

        public AppUpdateManager build() {
            return new AppUpdateManager(this);
        }
    }
}
