/*
 * Picks a single video, previews it, re-encodes it at half width, height and bitrate into the app
 * cache, then registers the output with the media store. onCreate launches the media picker at
 * once. onActivityResult stores the chosen Uri and keeps a MediaMetadataRetriever open on it, and
 * executeScaleVideo reads width, height and bitrate from that same retriever on a worker thread,
 * so starting compression relies on a video having been picked first. The three quality buttons
 * only change which one is highlighted; the encode always halves the source values. Progress flows
 * from the processor's listener into a shared horizontal ProgressDialog, which is shown on start
 * and dismissed when the thread ends.
 */
package com.dorsalix.yishi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.VideoUtil;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.File;
import java.util.List;

public class VideoCompressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the picker result and passed to the processor as its input.
     */
    private Uri selectedVideoUri;
    List<MediaEntity> list1;
    /**
     * onActivityResult matches the picker result against 200, not against this constant.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 100;
    private ImageView ivPreview;
    TextView tvSize, tvBtl, tvDq, tvBz, tvGq;
    /**
     * Opened on the picked video for the preview and reused later for the compression metadata.
     */
    MediaMetadataRetriever retriever;
    private ProgressDialog progressDialog;
    /**
     * Absolute output path, assigned before the worker thread starts and read by that thread.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        tvSize = findViewById(R.id.tv_size);
        tvBtl = findViewById(R.id.tv_btl);
        tvDq = findViewById(R.id.tv_dq);
        tvBz = findViewById(R.id.tv_bz);
        tvGq = findViewById(R.id.tv_gq);

        // Request code 200 must match the check in onActivityResult. The pick is limited to one
        // item of media type 2.
        MediaPicker.create(this).setMaxPickNum(1).setMediaType(2).forResult(200);
        progressDialog = new ProgressDialog(this);
        // The horizontal style gives a bar with a maximum of 100, which matches the progress * 100
        // scaling in the listener.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(null);
        // Not cancelable, so the user cannot dismiss the dialog while the worker thread is still
        // encoding.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("please wait......");

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_kscj).setOnClickListener(this);
        findViewById(R.id.tv_dq).setOnClickListener(this);
        findViewById(R.id.tv_bz).setOnClickListener(this);
        findViewById(R.id.tv_gq).setOnClickListener(this);


    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(VideoCompressActivity.this, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_kscj://开始
                // The dialog is shown before the thread starts, so it stays visible for the whole
                // encode.
                progressDialog.show();
                executeScaleVideo();
                break;
            // Each quality case repaints all three buttons so only the tapped one is highlighted;
            // no quality value is stored anywhere.
            case R.id.tv_dq://最大清晰度

                tvDq.setTextColor(Color.parseColor("#ffffff"));
                tvDq.setBackgroundResource(R.drawable.bg_blue);

                tvBz.setTextColor(Color.parseColor("#999999"));
                tvBz.setBackgroundResource(R.drawable.bg_gray_);

                tvGq.setTextColor(Color.parseColor("#999999"));
                tvGq.setBackgroundResource(R.drawable.bg_gray_);

                break;
            case R.id.tv_bz://标准清晰度

                tvDq.setTextColor(Color.parseColor("#999999"));
                tvDq.setBackgroundResource(R.drawable.bg_gray_);

                tvBz.setTextColor(Color.parseColor("#ffffff"));
                tvBz.setBackgroundResource(R.drawable.bg_blue);

                tvGq.setTextColor(Color.parseColor("#999999"));
                tvGq.setBackgroundResource(R.drawable.bg_gray_);

                break;
            case R.id.tv_gq://高清清晰度

                tvDq.setTextColor(Color.parseColor("#999999"));
                tvDq.setBackgroundResource(R.drawable.bg_gray_);

                tvBz.setTextColor(Color.parseColor("#999999"));
                tvBz.setBackgroundResource(R.drawable.bg_gray_);

                tvGq.setTextColor(Color.parseColor("#ffffff"));
                tvGq.setBackgroundResource(R.drawable.bg_blue);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (resultCode == RESULT_OK)
                if (data != null) {
                    list1=MediaPicker.obtainMediaResults(data);
                    // Only the first entry is used, since the picker allows one item.
                    if (list1.size() > 0) {
                        selectedVideoUri = list1.get(0).getUri();
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, selectedVideoUri);
                        // getFrameAtTime with no argument returns a representative frame, used
                        // here as the preview thumbnail.
                        Bitmap bitmap = retriever.getFrameAtTime();

                        ivPreview.setImageBitmap(bitmap);
                        // The size is divided by 1000 twice, so 25,000,000 bytes shows as 25.0M in
                        // decimal megabytes.
                        tvSize.setText("原视频大小：" + list1.get(0).getSize() / 1000.0 / 1000.0 + "M");
                        // Bitrate metadata is in bits per second, so 4,000,000 shows as 4.0M.
                        tvBtl.setText("码率：" + Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000.0 / 1000.0 + "M");
                    }

                }
        }

    }

    /**
     * Chooses a free file name in the cache movie folder, then encodes on a background thread.
     */
    private void executeScaleVideo() {
        File moviesDir = getTempMovieDir();
        String filePrefix = "scale_video";
        String fileExtn = ".mp4";
        File dest = new File(moviesDir, filePrefix + fileExtn);
        int fileNo = 0;
        // Counts up until a name is free: scale_video.mp4, then scale_video1.mp4, then
        // scale_video2.mp4, so earlier outputs are not overwritten.
        while (dest.exists()) {
            fileNo++;
            dest = new File(moviesDir, filePrefix + fileNo + fileExtn);
        }

        filePath = dest.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {

                    // The dimensions and bitrate are read again here from the same retriever that
                    // supplied the preview.
                    int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

                    // 宽、高和码率各减半
                    VideoProcessor.processor(getApplicationContext())
                            .input(selectedVideoUri)
                            .output(filePath)
                            .outWidth(width / 2)
                            .outHeight(height / 2)
                            .bitrate(bitrate / 2)
                            .progressListener(new VideoProgressListener() {
                                // Progress arrives as a fraction, so 0.42 becomes 42 on the bar.
                                // This callback runs off the UI thread.
                                @Override
                                public void onProgress(float progress) {
                                    Log.v("executeScaleVideo", "" + progress);
                                    progressDialog.setProgress((int) (progress * 100));
                                }
                            })
                            .process();
                    // Reached only when process() returns without throwing.
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a successful encode is saved to the media store; on failure the dialog is
                // simply closed.
                if (success) {
                    startPreviewActivity(filePath);
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    private File getTempMovieDir() {
        // The folder lives under the app cache directory; mkdirs leaves an existing folder as it
        // is.
        File videoDir = new File(getCacheDir(), "movie");
        videoDir.mkdirs();
        return videoDir;
    }

    /**
     * Strips the extension to form the media-store title, then saves the file and broadcasts a
     * scan. For example, scale_video1.mp4 becomes scale_video1; the index > 0 check keeps a name
     * that starts with a dot unchanged.
     */
    private void startPreviewActivity(String dest) {
        File destFile = new File(dest);

        String title = destFile.getName();
        int index = title.lastIndexOf('.');
        if (index > 0) {
            title = title.substring(0, index);
        }

        // VideoUtil returns the saved entry as a string, which is parsed into the Uri used for the
        // scan broadcast.
        Uri uri = Uri.parse(VideoUtil.savaVideoToMediaStore(this, dest, title, "From VideoProcessor", "video/mp4"));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        this.sendBroadcast(intent);
        showToast2("保存成功");
    }


}
