/*
 * Checks three password fields locally, then posts the old and new passwords with the session. The
 * screen closes on success, and also when the session has ended.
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
                // Old and new must be non-empty and the two new entries must match. The confirm
                // field gets no separate empty check, because it must equal the non-empty new one.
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

    /**
     * Only the first new-password field is sent as login_password. The server message is shown
     * whether the change succeeds or fails, and only resultCode "01" closes the screen.
     */
    private void UpdatePassword() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("old_login_password", etOldPwd.getText().toString());
        builder.add("login_password", etNewPwd.getText().toString());
        post(Config.UpdatePassword, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                // An ended session closes the screen without showing the message.
                if (sessionEnded(json)) {
                    finish();
                    return;
                }
                showToast(json.optString("message"));
                if (json.optString("resultCode").equals("01")) {
                    finish();
                }
            }
        });
    }
}
