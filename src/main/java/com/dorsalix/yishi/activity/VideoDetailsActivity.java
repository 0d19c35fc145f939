/*
 * Plays the video named by the url intent extra and offers to download it into app-private
 * storage. onCreate sets up and starts the player, registers a receiver for the END action that
 * onDestroy unregisters, and wires the download button through a storage permission check. When
 * permission is granted, downMp4 shows a progress dialog and streams the file on a worker thread
 * through getFileFromServer, which feeds byte counts into that dialog. Leaving by back, pause or
 * the player's back button releases all players.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.JZVideoPlayer;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.orhanobut.hawk.Hawk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDetailsActivity  extends BaseActivity {

    JZVideoPlayer videoplayer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; the receiver is a field initialised at
        // construction, so both calls see the same instance.
        unregisterReceiver(receiver1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        videoplayer=findViewById(R.id.videoplayer);
        videoplayer.setSystemTimeAndBattery();

        // Only broadcasts whose action is END reach receiver1.
        IntentFilter filter = new IntentFilter("END");
        registerReceiver(receiver1, filter);

        if (videoplayer!=null){

            // The same url extra is read again by downMp4 for the download.
            videoplayer.setUp(getIntent().getStringExtra("url"), 0, "");
            videoplayer.startVideo();
            videoplayer.backButton.setVisibility(View.VISIBLE);
            videoplayer.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Players are released before finishing so playback stops together with the
                    // screen.
                    JZVideoPlayer.releaseAllVideos();
                    finish();
                }
            });
        }
        findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测运行时权限
                if (ContextCompat.checkSelfPermission(VideoDetailsActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.STORAGE, false)) {
                    // The permission checked is READ_MEDIA_VIDEO on Android 13 and later, and
                    // WRITE_EXTERNAL_STORAGE before that. If a request was denied earlier (the
                    // Hawk flag) and the permission is still missing, PermissionHelper's dialog is
                    // shown instead of requesting again.
                    PermissionHelper.showPermissionDialog(VideoDetailsActivity.this, "存储");
                    return;
                }
                PermissionUtils.permission(Manifest.permission_group.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        downMp4();
                    }

                    @Override
                    public void onDenied() {
                        // Remembers the denial so the next tap takes the dialog branch above.
                        Hawk.put(Manifest.permission_group.STORAGE, true);
                    }
                }).request();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    private BroadcastReceiver receiver1 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals("END");
        }
    };

    /**
     * Shows a horizontal dialog that ignores touches outside it, then downloads on a worker
     * thread; both the success path and the failure path dismiss it.
     */
    private void downMp4() {
        final ProgressDialog pd; //进度条对话框
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//进度条样式为水平的
        pd.setMessage("下载中...");
        pd.setCanceledOnTouchOutside(false);//点击不会消失
        pd.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(getIntent().getStringExtra("url"), pd);
                    // 最后通知图库更新

                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)
                    ));
                    // The one-second pause keeps the dialog up briefly after the scan broadcast
                    // before it is dismissed.
                    sleep(1000);
                    pd.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoDetailsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                    showToast("下载失败");
                }
            }
        }.start();
    }

    /**
     * Returns null without touching the network when external storage is not mounted. Otherwise it
     * streams the url into lfmf/lfmf.mp4 under getFilesDir(), replacing any earlier download that
     * has the same fixed name.
     */
    public File getFileFromServer(String pathUrl, ProgressDialog pd) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(pathUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 5000 ms limit applies only to connecting. The bar's maximum comes from
            // getContentLength, which is -1 when the server sends no length.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();


            //目标文件储存的地址
            String path = this.getFilesDir().getPath() + "/lfmf";
            // mkdir creates only the last folder level, which is enough because getFilesDir
            // returns an existing directory.
            File file1 = new File(path);
            if (!file1.exists()) {
                file1.mkdir();
            }
            File file = new File(file1, "lfmf.mp4");

            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Reads up to 1024 bytes per pass and keeps a running total. For example, a 3,000-byte
            // file whose reads fill the buffer sets the bar to 1024, then 2048, then 3000.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                //获取当前下载量
                pd.setProgress(total);
            }
            // The streams are closed only after the loop finishes; an exception during the copy
            // propagates to the catch in downMp4.
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }
}
