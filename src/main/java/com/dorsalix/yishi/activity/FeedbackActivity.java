/*
 * Collects free-text feedback and posts it with the session id to Config.AddRecord. The back icon
 * and the submit button share one click handler, and submission passes a blank-input check before
 * any request is built.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 意见反馈：内容提交到 Config.AddRecord。
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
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
            case R.id.tv_submit:
                // Trimming means input made only of spaces or newlines counts as empty and shows a
                // toast instead of calling AddRecord. The untrimmed text is what gets sent.
                if (etContent.getText().toString().trim().length() == 0) {
                    showToast("请输入反馈内容");
                    return;
                }
                AddRecord();
                break;
        }
    }

    private void AddRecord() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("content", etContent.getText().toString());
        post(Config.AddRecord, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                // When sessionEnded reports the session is over, the screen closes without showing
                // the server message.
                if (sessionEnded(json)) {
                    finish();
                    return;
                }
                showToast(json.optString("message"));
                // The message is shown for every other reply, but the screen only closes when
                // resultCode is "01". Any other code leaves the typed text in place so the user
                // can retry.
                if (json.optString("resultCode").equals("01")) {
                    finish();
                }
            }
        });
    }
}
