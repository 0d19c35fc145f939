/*
 * Picks one video, plays it, and shows its MD5 before and after ChangeVideoMD5Utils.updateMD5 is
 * called on the file. The picker opens at once in onCreate and again from tv_xzsp, both times with
 * request code 200. onActivityResult stores the chosen path, and tv_kscl needs that path before it
 * runs. JZVideoPlayer's static calls in onResume and onPause pause and resume playback along with
 * the activity.
 */
package com.dorsalix.yishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.JZVideoPlayer;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.ChangeVideoMD5Utils;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.util.List;

public class MD5Activity extends BaseActivity implements View.OnClickListener {
    JZVideoPlayer videoplayer;
    TextView tvMd5;
    TextView tvMd52;
    /**
     * Path of the picked video; it stays null until onActivityResult receives a result, and
     * tv_kscl checks for that.
     */
    String path;
    List<MediaEntity> mediaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        videoplayer = findViewById(R.id.videoplayer);
        //选择视频
        MediaPicker
                .create(this)
                .setMaxPickNum(1)
                .setMediaType(2)
                .forResult(200);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_xzsp).setOnClickListener(this);
        findViewById(R.id.tv_kscl).setOnClickListener(this);
        tvMd5 = findViewById(R.id.tv_md5);
        tvMd52 = findViewById(R.id.tv_md2);
        // Placeholder label until a video is picked and its hash is added below it.
        tvMd5.setText("修改之前的MD5值");
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
// data是返回的数据，在这里是我们选择的视频
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * 选择视频回调
         */
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 with RESULT_OK and a non-empty list is handled; a cancelled pick
        // leaves path and both labels unchanged.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    mediaList = MediaPicker.obtainMediaResults(data);
                    if (mediaList.size() > 0) {
                        Log.v("onActivityResult", getFilesDir().getAbsolutePath() + "----");
                        Log.v("onActivityResult", mediaList.get(0).getPath());
                        // Only the first entry is used, since both picker calls ask for at most
                        // one item.
                        videoplayer.setUp(mediaList.get(0).getPath(), 0, "");
                        videoplayer.startVideo();

                        path = mediaList.get(0).getPath();
                        // The "before" hash is taken from the file at path at the moment it is
                        // picked.
                        tvMd5.setText("修改之前的MD5值\n" + ChangeVideoMD5Utils.getFileMD5(path));
                    }
                }

            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_xzsp:
                MediaPicker
                        .create(this)
                        .setMaxPickNum(1)
                        .setMediaType(2)
                        .forResult(200);
                break;
            case R.id.tv_kscl:
                // Without a picked video there is nothing to change.
                if (path == null) {
                    showToast("请选择视频");
                    break;
                }
                ChangeVideoMD5Utils.updateMD5(path);
                // getFileMD5 runs on the same path after updateMD5, so this label shows whatever
                // hash the file has after that call.
                tvMd52.setText("修改之后的MD5值\n" + ChangeVideoMD5Utils.getFileMD5(path));
                // The confirm listener is empty; the dialog only informs the user.
                TipDialog tipDialog = new TipDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                tipDialog.setTitle("\n" + "温馨提示");
                tipDialog.setTitleSize(17);
                tipDialog.setMessage("视频文件的MD5值已修改并保存至相册" + "\n");
                tipDialog.setMessageSize(15);
                tipDialog.setBtnSure("确定");
                tipDialog.setBtnCancel("取消");
                tipDialog.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JZVideoPlayer.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears saved progress with a null url argument, then pauses playback; onResume resumes
        // it through goOnPlayOnResume.
        JZVideoPlayer.clearSavedProgress(this, null);
        JZVideoPlayer.goOnPlayOnPause();
    }
}
