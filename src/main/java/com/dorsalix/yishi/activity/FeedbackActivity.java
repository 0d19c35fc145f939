package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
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
                if (etContent.getText().toString().trim().length() == 0) {
                    showToast("请输入反馈内容");
                    return;
                }
                AddRecord();
                break;
        }
    }

    private void AddRecord() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("content", etContent.getText().toString());
        Request request = new Request.Builder().url(Config.AddRecord).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                JsonFormat.i("AddRecord", JsonFormat.format(json));
                try {
                    final JSONObject object = new JSONObject(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (object.optString("resultCode").equals("06") || object.optString("resultCode").equals("03")) {
                                startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                                finish();
                                return;
                            }
                            showToast(object.optString("message"));
                            if (object.optString("resultCode").equals("01")) {
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
