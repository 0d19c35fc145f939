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
 * 修改密码：原密码 + 新密码两次，提交到 Config.UpdatePassword。
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    EditText etOldPwd, etNewPwd, etNewPwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        etOldPwd = findViewById(R.id.et_old_pwd);
        etNewPwd = findViewById(R.id.et_new_pwd);
        etNewPwd2 = findViewById(R.id.et_new_pwd2);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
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
            case R.id.tv_confirm:
                if (etOldPwd.getText().toString().length() == 0) {
                    showToast("请输入原密码");
                    return;
                }
                if (etNewPwd.getText().toString().length() == 0) {
                    showToast("请输入新密码");
                    return;
                }
                if (!etNewPwd.getText().toString().equals(etNewPwd2.getText().toString())) {
                    showToast("两次输入的密码不一致");
                    return;
                }
                UpdatePassword();
                break;
        }
    }

    private void UpdatePassword() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("old_login_password", etOldPwd.getText().toString());
        builder.add("login_password", etNewPwd.getText().toString());
        Request request = new Request.Builder().url(Config.UpdatePassword).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                JsonFormat.i("UpdatePassword", JsonFormat.format(json));
                try {
                    final JSONObject object = new JSONObject(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (object.optString("resultCode").equals("06") || object.optString("resultCode").equals("03")) {
                                startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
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
