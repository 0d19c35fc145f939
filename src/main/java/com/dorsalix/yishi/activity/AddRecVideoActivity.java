/*
 * Lets the user pick one video, shows its first frame as a preview, and on confirm uploads the
 * cover and then the video before saving both URLs. The fields videoPath and thumb are set only in
 * onActivityResult and read later by upload, so confirm works only after a successful pick; until
 * then a null videoPath stops it with a toast. The uploads run on a worker thread, and the save
 * call is handed back to the UI thread.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.UploadUtil;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐视频：选一个视频，上传它和它的首帧封面，再用 EditRecommend 存为账号的推荐视频
 * （ArticleDetailsActivity 在 onResume 里用 GetRecommendArticle 读回 recommend_video / recommend_video_cover）。
 */
public class AddRecVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the preview bitmap that onActivityResult sets.
     */
    ImageView imageView;
    String videoPath;
    Bitmap thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rec_video);
        imageView = findViewById(R.id.imageView);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Asks for a single item of media type 2; the pick comes back under request code
                // 1, which onActivityResult checks.
                MediaPicker.create(this).setMaxPickNum(1).setMediaType(2).forResult(1);
                break;
            case R.id.tv_right:
                if (videoPath == null) {
                    showToast("请选择视频");
                    return;
                }
                // Upload runs on a plain thread because UploadUtil.uploadPicFile returns the
                // response text directly.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload();
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            List<MediaEntity> list = MediaPicker.obtainMediaResults(data);
            // An empty result list keeps the earlier selection and preview as they were.
            if (list.size() > 0) {
                videoPath = list.get(0).getPath();
                // The same bitmap is kept in thumb so that the uploaded cover matches the preview
                // the user saw.
                thumb = DataBankActivity.getVideoThumb(videoPath);
                imageView.setImageBitmap(thumb);
            }
        }
    }

    /**
     * 子线程：先传封面，再传视频，两个 data.file_url 交给 EditRecommend。
     */
    private void upload() {
        try {
            // The cover goes to one fixed cache file, so each confirm overwrites the previous
            // cover file.
            File cover = new File(getCacheDir(), "rec_video_cover.jpg");
            FileOutputStream fos = new FileOutputStream(cover);
            // The image is encoded as JPEG at quality 80. The stream is closed before the upload
            // so the file is fully written.
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            // The cover is uploaded first. If any step throws IOException or JSONException, the
            // catch only logs it, and EditRecommend is not called.
            final String coverUrl = new JSONObject(UploadUtil.uploadPicFile(this, cover, Config.Upload))
                    .optJSONObject("data").optString("file_url");
            final String videoUrl = new JSONObject(UploadUtil.uploadPicFile(this, new File(videoPath), Config.Upload))
                    .optJSONObject("data").optString("file_url");
            // EditRecommend uses the activity's post helper and shows toasts, so it runs back on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditRecommend(videoUrl, coverUrl);
                }
            });
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the session and both URLs. On resultCode "01" it toasts and closes; otherwise it shows
     * the server message. When sessionEnded(json) is true, the answer is dropped here.
     */
    private void EditRecommend(String recommend_video, String recommend_video_cover) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("recommend_video", recommend_video);
        builder.add("recommend_video_cover", recommend_video_cover);
        post(Config.EditRecommend, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (sessionEnded(json)) {
                    return;
                }
                if (json.optString("resultCode").equals("01")) {
                    showToast("修改成功");
                    finish();
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }
}
