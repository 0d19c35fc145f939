/*
 * Shows one stored file described entirely by intent extras, choosing preview and tap action by
 * the "type" extra. Rename and delete both post the picturevideo_id extra with the session id.
 * Each then sends the same "DeletePicturevideo" broadcast. Rename keeps the screen open and
 * updates the filename field and title, while delete closes the screen.
 */
package com.dorsalix.yishi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 资料文件详情：显示图片（type 1）、视频封面（2）或 pdf 文档（3），可重命名、删除。
 * 改名或删除成功后发 "DeletePicturevideo"，FolderDetailsActivity 收到后重新加载列表。
 */
public class ImageDetailsActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    /**
     * Current base name without extension. It starts as the "filename" extra and is replaced after
     * a rename reply, so both the title and the next rename box show the new name.
     */
    String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        tvTitle = findViewById(R.id.tv_title);
        filename = getIntent().getStringExtra("filename");
        // The title joins the base name and the "postfix" extra with a dot, e.g. filename "report"
        // and postfix "pdf" give "report.pdf".
        tvTitle.setText(filename + "." + getIntent().getStringExtra("postfix"));
        ImageView imageView = findViewById(R.id.imageView);
        String type = getIntent().getStringExtra("type");
        // The caller must supply the "type" extra, since equals is called on it directly.
        if (type.equals("1")) {
            Glide.with(this).load(getIntent().getStringExtra("file_url")).into(imageView);
        } else if (type.equals("2")) {
            Glide.with(this).load(getIntent().getStringExtra("video_cover")).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.gszl_pdf);
        }
        imageView.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_rename).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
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
            case R.id.imageView:
                String type = getIntent().getStringExtra("type");
                if (type.equals("1")) {
                    // The gallery opens at image_index within the image_urls array, so for type
                    // "1" the caller must also pass that array.
                    ImagePreview.getInstance()
                            .setContext(this)
                            .setIndex(getIntent().getIntExtra("image_index", 0))
                            .setImageList(new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("image_urls"))))
                            .start();
                } else if (type.equals("2")) {
                    // Videos play from file_url, not from the cover shown on this screen.
                    startActivity(new Intent(this, VideoDetailsActivity.class).putExtra("url", getIntent().getStringExtra("file_url")));
                } else {
                    // Other types are handed to whichever installed app handles ACTION_VIEW for
                    // file_url.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("file_url"))));
                }
                break;
            case R.id.tv_rename:
                final EditText editText = new EditText(this);
                // The box is prefilled with the base name only, so the extension is never part of
                // what UpdatePicName sends.
                editText.setText(filename);
                new AlertDialog.Builder(this)
                        .setTitle("重命名")
                        .setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is sent exactly as typed, including an empty or
                                // unchanged name. Cancel dismisses without a request.
                                UpdatePicName(editText.getText().toString());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.tv_delete:
                TipDialog tipDialog = new TipDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button triggers deletion. Other clicks delivered from
                        // the dialog do nothing here.
                        if (v.getId() == R.id.dialog_btn_sure) {
                            DeletePictureVideo();
                        }
                    }
                });
                tipDialog.setMessage("删除后将不可恢复，是否删除该文件？");
                tipDialog.setBtnSure("确定");
                tipDialog.setBtnCancel("取消");
                tipDialog.show();
                break;
        }
    }

    private void UpdatePicName(final String name) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("picturevideo_id", getIntent().getStringExtra("picturevideo_id"));
        builder.add("filename", name);
        post(Config.UpdatePicName, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                showToast(json.optString("message"));
                // The same action string as delete is used, so a single receiver handles both
                // renames and deletions.
                sendBroadcast(new Intent("DeletePicturevideo"));
                // The local name changes inside the OnSuccess callback, together with the
                // broadcast, rather than when the dialog closes.
                filename = name;
                tvTitle.setText(filename + "." + getIntent().getStringExtra("postfix"));
            }
        });
    }

    private void DeletePictureVideo() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("picturevideo_id", getIntent().getStringExtra("picturevideo_id"));
        post(Config.DeletePictureVideo, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                showToast(json.optString("message"));
                // The broadcast is sent before finish so the listing can reload while this screen
                // closes.
                sendBroadcast(new Intent("DeletePicturevideo"));
                finish();
            }
        });
    }
}
