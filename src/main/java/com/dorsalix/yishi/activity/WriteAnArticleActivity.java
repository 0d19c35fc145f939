/*
 * Edits one article in a form prefilled from the launching intent's extras, with a single cover
 * picture. The cover_img field is shared by three steps: onCreate reads it from the intent, the
 * upload thread replaces it with the returned file_url, and SaveArticle posts it. Picking a cover
 * opens the media picker with request code 1. onActivityResult uploads the chosen file off the
 * main thread and then shows it on the main thread. Saving is refused until cover_img is
 * non-empty, and the screen closes only on a "01" answer.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.UploadUtil;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写文章：没有 "article_id" 时新建（ArticleAdd），有则修改（UpdateArticle）。
 * 封面选图后经 UploadUtil 上传；发布成功后发 "WriteAnArticle2"，ArticleFragment 收到后刷新。
 */
public class WriteAnArticleActivity extends BaseActivity implements View.OnClickListener {
    EditText etTitle, etSource, etContent;
    ImageView imageView;
    /**
     * Cover URL. It is null when the intent has no "cover_img" extra and becomes the upload's
     * file_url after a pick; onClick blocks saving while it is null or empty.
     */
    String cover_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_an_article);
        etTitle = findViewById(R.id.et_title);
        etSource = findViewById(R.id.et_source);
        etContent = findViewById(R.id.et_content);
        imageView = findViewById(R.id.imageView);
        // Each field is prefilled from the extra with the same key that SaveArticle later posts
        // back.
        etTitle.setText(getIntent().getStringExtra("title"));
        etSource.setText(getIntent().getStringExtra("article_source"));
        etContent.setText(getIntent().getStringExtra("content"));
        cover_img = getIntent().getStringExtra("cover_img");
        Glide.with(this).load(cover_img).into(imageView);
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
                // Only one file can be picked, which matches onActivityResult reading only the
                // first entry; request code 1 is the code that onActivityResult checks.
                MediaPicker.create(this).setMaxPickNum(1).setMediaType(1).forResult(1);
                break;
            case R.id.tv_right:
                // Only the cover is checked here; an empty title, source or content is still
                // posted.
                if (cover_img == null || cover_img.length() == 0) {
                    showToast("请选择封面图片");
                    return;
                }
                SaveArticle();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a null intent leaves the current cover
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            List<MediaEntity> list = MediaPicker.obtainMediaResults(data);
            if (list.size() > 0) {
                final File file = new File(list.get(0).getPath());
                // 上传是同步的，放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The answer must be JSON with data.file_url; if parsing fails, the
                            // error is only logged and cover_img keeps its old value.
                            JSONObject json = new JSONObject(UploadUtil.uploadPicFile(WriteAnArticleActivity.this, file, Config.Upload));
                            final String url = json.optJSONObject("data").optString("file_url");
                            // The field and the ImageView are updated on the main thread, so the
                            // new URL is handed back through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cover_img = url;
                                    Glide.with(WriteAnArticleActivity.this).load(cover_img).into(imageView);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Builds the form and picks the endpoint from the same check. With an "article_id" extra the
     * article is updated and the id is sent; without it a new article is added.
     */
    private void SaveArticle() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        String article_id = getIntent().getStringExtra("article_id");
        if (article_id != null) {
            builder.add("article_id", article_id);
        }
        builder.add("title", etTitle.getText().toString());
        builder.add("article_source", etSource.getText().toString());
        // Non-empty here, because onClick returns before SaveArticle while cover_img is null or
        // empty.
        builder.add("cover_img", cover_img);
        builder.add("content", etContent.getText().toString());
        post(article_id == null ? Config.ArticleAdd : Config.UpdateArticle, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                // An ended session has already opened the login screen, so no message is shown.
                if (sessionEnded(json)) {
                    return;
                }
                // The server's message is shown for every other result, but only "01" broadcasts
                // and closes this screen.
                showToast(json.optString("message"));
                if (json.optString("resultCode").equals("01")) {
                    sendBroadcast(new Intent("WriteAnArticle2"));
                    finish();
                }
            }
        });
    }
}
