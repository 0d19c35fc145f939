/*
 * Second step of reprinting an article: it shows the cover and source it receives in the intent,
 * lets the user replace the cover, and submits the article to Config.ReprintedArticle. A
 * replacement cover goes from the picker result, to a Bitmap, to a JPEG of at most about 500 KB in
 * the app files directory held in img, and is then uploaded on a worker thread. The returned
 * file_url replaces cover_img, which feeds both the ImageView and the submitted form. On result
 * code "01" it broadcasts "ReprintedArticles2Activity" and finishes; on "06" it opens
 * LoginActivity.
 */
package com.dorsalix.yishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UploadUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReprintedArticles2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Compressed cover file written by compressImage and read by uploadFile on the worker thread.
     */
    File img;
    RelativeLayout ll_loadingView;
    /**
     * Request code passed to the picker and matched in onActivityResult.
     */
    int RC_CHOOSE_PHOTO = 1;
    ImageView imageView;
    /**
     * Cover URL: it starts as the intent extra and is overwritten by the uploaded file_url. It
     * must be non-empty before tv_hqwz will submit.
     */
    String cover_img;
    EditText et_laiyuan;
    /**
     * Started on a new Thread by uploadImage, so the blocking upload in uploadFile runs off the
     * main thread. Afterwards it sends an empty Message to handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            uploadFile();
            Message message = new Message();
            // handler was created while the activity was constructed on the main thread, so the
            // message is delivered there.
            handler.sendMessage(message);
            Looper.loop();
        }
    };
    //    Simple Handler
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprinted2_articles);
        imageView = findViewById(R.id.imageView);
        et_laiyuan = findViewById(R.id.et_laiyuan);
        ll_loadingView = findViewById(R.id.ll_loadingView);
        cover_img = getIntent().getStringExtra("cover_img");
        // A null or empty cover leaves imageView at the visibility set in the layout.
        if (cover_img != null && cover_img.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
        }
        Glide.with(this).load(cover_img).into(imageView);
        // The source is prefilled from the intent but stays editable; the submit reads whatever
        // the field holds at that moment.
        et_laiyuan.setText(getIntent().getStringExtra("article_source"));
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_hqwz).setOnClickListener(this);
        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);
        douYinLoadingDrawable.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                choicePhotoWrapper();
                break;
            case R.id.iv_back:
                ReprintedArticles2Activity.this.finish();
                break;
            case R.id.tv_hqwz:
                // Submitting is blocked until a cover URL exists, either from the intent or from a
                // finished upload.
                if (cover_img == null || cover_img.length() == 0) {
                    showToast("请选择封面图片");
                    return;
                }
                ArticleReprinted();
                break;
            default:
                break;
        }
    }

    /**
     * Title, content and source URL are resent exactly as received in the intent. The source is
     * what et_laiyuan holds, and cover_img is the uploaded cover when one was picked.
     */
    private void ArticleReprinted() {
        // The loading overlay is hidden again in both network callbacks, on the UI thread.
        ll_loadingView.setVisibility(View.VISIBLE);
        // A new client is created for each submit and stored in the inherited mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("article_source", et_laiyuan.getText().toString());
        builder.add("title", getIntent().getStringExtra("title"));
        // cover_img is read when the form is built, so an upload that finished earlier wins over
        // the intent value.
        builder.add("cover_img", cover_img);
        builder.add("content", getIntent().getStringExtra("content"));
        builder.add("source_url", getIntent().getStringExtra("source_url"));
        Request request = new Request.Builder()
                .url(Config.ReprintedArticle)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue delivers its callbacks on an OkHttp worker thread, so every view change goes
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // 失败的话，调用onFailure
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, before switching to the UI thread.
                String str = response.body().string();
                JsonFormat.i("ArticleReprinted", JsonFormat.format(str));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(str);
                            // "06" opens LoginActivity without closing this screen, "01" is
                            // success, and any other code shows the server message.
                            if (json.optString("resultCode").equals(
                                    "06")) {
                                startActivity(new Intent(ReprintedArticles2Activity.this,
                                        LoginActivity.class));
                            } else if (json.optString("resultCode").equals("01")) {
//                              Successful
                                showToast(json.optString("message"));
                                // The action matches the receiver in ReprintedArticlesActivity, so
                                // the first step also finishes and both screens close.
                                sendBroadcast(new Intent("ReprintedArticles2Activity"));
                                finish();
                            } else {
//                              Failed
                                showToast(json.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON hides the loader and leaves the screen open
                            // without a toast.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread. It posts img to Config.Upload and takes data.file_url from the
     * reply. If parsing throws, cover_img keeps its previous value and the image is not reloaded.
     */
    private void uploadFile() {
        try {
            cover_img = new JSONObject(UploadUtil.uploadPicFile(this, img, Config.Upload)).optJSONObject("data").optString("file_url");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(ReprintedArticles2Activity.this).load(cover_img).into(imageView);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result for RC_CHOOSE_PHOTO with RESULT_OK and a data Intent is handled.
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK && data != null) {
            List<MediaEntity> list = MediaPicker.obtainMediaResults(data);
            // The picker is limited to one item, so only the first entry is used.
            if (list.size() > 0) {
                uploadImage(new File(list.get(0).getPath()));
            }
        }
    }

    /**
     * Decodes the picked file through MediaStore, compresses it into img, and starts the upload
     * thread when a file comes back.
     */
    private void uploadImage(File file) {
        Uri uri = Uri.fromFile(file);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        img = compressImage(bitmap);
        if (img != null) {
            new Thread(runnable).start();
        }
    }

    //     Picture Compression
    public File compressImage(Bitmap image) {
//        Create a ByteArrayOutputStream to store the compressed data
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
//        The second parameter is 0-100 (remember that 0 means compression and 100 means non-compression)
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
//        Cyclic judgment If the compressed image is still larger than 500kb, continue compressing
        int options = 100;
        // Integer division: for example, a 1,331,200-byte JPEG gives 1300, above 500, so quality
        // drops to 90, then 80, and so on. Anything under 513,024 bytes gives at most 500 and ends
        // the loop.
        while (baos.toByteArray().length / 1024 > 500) {
//            Reset baos i.e. empty baos
            baos.reset();
            // Each pass re-encodes from the original bitmap at 10 points lower quality.
            options -= 10;
//            Compress options, put the compressed data into the BAO
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The name is the current time to the second, so two covers saved in the same second share
        // a file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String str = formatter.format(date);
//        Create an image file name
        File file = new File(this.getFilesDir().getPath(), str + ".png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
//                 Write stream
                fileOutputStream.write(baos.toByteArray());
//                Clear cache
                fileOutputStream.flush();
//                 Close
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void choicePhotoWrapper() {
        // One item of media type 1 is requested; the result arrives in onActivityResult under
        // RC_CHOOSE_PHOTO.
        MediaPicker.create(this).setMaxPickNum(1).setMediaType(1).forResult(RC_CHOOSE_PHOTO);
    }

}
