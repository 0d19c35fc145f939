/*
 * Edits the user's profile, starting from the avatar, nickname and phone passed in as intent
 * extras. Tapping the avatar picks one image with request code 200; the image is uploaded on a
 * worker thread, and its returned URL is then posted with UpdateLogo on the UI thread. Saving
 * sends a non-blank nickname with UpdateInfo and closes the screen. Changing the avatar keeps the
 * screen open and reloads the image from the new URL.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.GlideLoadUtils;
import com.dorsalix.yishi.utils.UploadUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：头像（选图上传后 UpdateLogo）、昵称（UpdateInfo）、手机号（只读）。
 * 我的页面在 onResume 里重新获取用户信息，这里不回传结果。
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    RoundedImageView ivLogoImg;
    EditText etNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        ivLogoImg = findViewById(R.id.iv_logo_img);
        etNickname = findViewById(R.id.et_nickname);
        // All three shown values come from the launching intent's extras "logo_img", "nickname"
        // and "phone".
        GlideLoadUtils.getInstance().glideLoad(this, getIntent().getStringExtra("logo_img"), ivLogoImg);
        etNickname.setText(getIntent().getStringExtra("nickname"));
        ((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_logo_img).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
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
            case R.id.iv_logo_img:
                // Allows at most one item, of media type 1. The request code 200 must match the
                // check in onActivityResult.
                MediaPicker.create(this).setMaxPickNum(1).setMediaType(1).forResult(200);
                break;
            case R.id.tv_save:
                // trim rejects a name made only of spaces, but UpdateInfo still sends the
                // untrimmed text.
                if (etNickname.getText().toString().trim().length() == 0) {
                    showToast("请输入昵称");
                    return;
                }
                UpdateInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 200 && resultCode == RESULT_OK && intent != null) {
            List<MediaEntity> list = MediaPicker.obtainMediaResults(intent);
            // An empty result list means nothing was picked, so nothing is uploaded.
            if (list.size() > 0) {
                final File file = new File(list.get(0).getPath());
                // 上传是同步的，放到工作线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The upload's string reply is parsed as JSON, and data.file_url is
                            // the address passed on. A JSON parse error is only printed, and the
                            // avatar stays unchanged.
                            JSONObject jsonObject = new JSONObject(UploadUtil.uploadPicFile(PersonalInfoActivity.this, file, Config.Upload));
                            final String fileUrl = jsonObject.optJSONObject("data").optString("file_url");
                            // UpdateLogo changes views and starts a request, so it is run back on
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateLogo(fileUrl);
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

    private void UpdateLogo(final String logoImg) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("logo_img", logoImg);
        // The avatar view is reloaded from the posted URL only inside onSuccess, so until then the
        // old image stays shown.
        post(Config.UpdateLogo, builder, true, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                showToast(json.optString("message"));
                GlideLoadUtils.getInstance().glideLoad(PersonalInfoActivity.this, logoImg, ivLogoImg);
            }
        });
    }

    private void UpdateInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("nickname", etNickname.getText().toString());
        // The screen closes only inside onSuccess, so the typed nickname stays editable until the
        // save is confirmed.
        post(Config.UpdateInfo, builder, true, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                showToast(json.optString("message"));
                finish();
            }
        });
    }
}
