/*
 * Collects a password in two steps and submits it either to register or to reset a forgotten
 * password. The step is read from tv_type's text: while it reads "设置密码", a tap on next stores the
 * entry in password1 and switches to the "确认密码" step. The second tap compares the entries and, if
 * they match, shows the loading overlay and calls Register for TYPE "ZC" or FindPassword for TYPE
 * "WJ", using the intent extras "YZM" and "string" as code and phone. Both requests hide the
 * overlay in their callbacks and navigate away only on resultCode "01".
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.DeviceUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.mario.library.drawable.DouYinLoadingDrawable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPassWordActivity extends BaseActivity implements View.OnClickListener {

    EditText et_psw;
    /**
     * Holds the first entry; stays empty until the first step runs and is the value sent as
     * login_password.
     */
    String password1 = "";
    TextView tv_type;
    RelativeLayout llLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_pass_word);

        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        et_psw = findViewById(R.id.et_psw);
        tv_type = findViewById(R.id.tv_type);

        llLoadingView = findViewById(R.id.ll_loadingView);
        ImageView ivShapeLoading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        ivShapeLoading.setImageDrawable(douYinLoadingDrawable);
        // The loading animation runs from creation on; showing or hiding it is done only through
        // llLoadingView's visibility.
        douYinLoadingDrawable.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                et_psw.setText("");
                break;
            case R.id.iv_next:

                // An empty field is rejected in both steps before any state changes.
                if (et_psw.getText().toString().length() == 0) {
                    showToast("请输入密码");
                    return;
                }

                if (tv_type.getText().toString().equals("设置密码")) {
                    password1 = et_psw.getText().toString();

                    // Clearing the field makes the second step start from an empty entry.
                    et_psw.setHint("请再次输入密码");
                    et_psw.setText("");
                    tv_type.setText("确认密码");
                } else {

                    // On a mismatch the screen stays in the confirm step with password1 kept, so
                    // only the second entry needs retyping.
                    if (!et_psw.getText().toString().equals(password1)) {
                        showToast("两次输入的密码不一致");
                        return;
                    }

                    // The overlay is hidden in the UI callbacks of Register and FindPassword.
                    llLoadingView.setVisibility(View.VISIBLE);
                    if (getIntent().getStringExtra("TYPE").equals("ZC")) {
                        Register();
                    } else if (getIntent().getStringExtra("TYPE").equals("WJ")) {
                        FindPassword();
                    }
                }
                break;
        }
    }

    /**
     * Registers with code, phone, password and device fields. On "01" it stores session_id,
     * phone and appuser_id from "data", opens MainActivity and finishes this screen.
     */
    private void Register() {
        // Each call builds a fresh default client for this single request.
        mOkHttpClient = new OkHttpClient();

        FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
        formBody.add("yzm", getIntent().getStringExtra("YZM"));
        formBody.add("phone", getIntent().getStringExtra("string"));
        formBody.add("login_password", password1);
        // app_type and download_type are sent as fixed values on every registration.
        formBody.add("app_type", "2");
        formBody.add("download_type", "9");
        // When getOrigAndroidID returns an empty string, the fixed value "123456" is sent as
        // equipment_id instead.
        if (DeviceUtil.getOrigAndroidID(this).length() == 0) {
            formBody.add("equipment_id", "123456");
        } else {
            formBody.add("equipment_id", DeviceUtil.getOrigAndroidID(this));
        }

        Request request = new Request.Builder()
                .url(Config.Register)
                .post(formBody.build())//传递请求体
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("netlog", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read and parsed off the UI thread; only the view changes are posted
                // to it.
                final String str = response.body().string();
                JsonFormat.i("Register", JsonFormat.format(str));

                try {
                    final JSONObject json = new JSONObject(str);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            // The server's message is shown for every parsed response, whatever
                            // its result code.
                            showToast(json.optString("message"));

                            try {
                                // getString throws when resultCode is absent; the inner catch then
                                // leaves the screen as it is, with the overlay already hidden.
                                if (json.getString("resultCode").equals("01")) {
                                    AppDataCache.getInstance().setSessionId(json.optJSONObject("data").optString("session_id"));
                                    AppDataCache.getInstance().putString("phone", json.optJSONObject("data").optString("phone"));
                                    AppDataCache.getInstance().putString("appuser_id", json.optJSONObject("data").optString("appuser_id"));
                                    startActivity(new Intent(InputPassWordActivity.this, MainActivity.class));
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });

                } catch (JSONException e) {
                    // A body that is not valid JSON is treated like a transport failure: overlay
                    // hidden and the same error toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends only code, phone and the new password to Config.FindPassword. On "01" it opens
     * LoginActivity and finishes; any other code shows the server message and leaves this screen
     * in the confirm step for another try.
     */
    private void FindPassword() {
        mOkHttpClient = new OkHttpClient();

        FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
        formBody.add("yzm", getIntent().getStringExtra("YZM"));
        formBody.add("phone", getIntent().getStringExtra("string"));
        formBody.add("login_password", password1);

        Request request = new Request.Builder()
                .url(Config.FindPassword)
                .post(formBody.build())//传递请求体
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("netlog", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String str = response.body().string();
                JsonFormat.i("FindPassword", JsonFormat.format(str));

                try {
                    final JSONObject json = new JSONObject(str);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            // As in Register, the message toast is shown before the result code is
                            // checked.
                            showToast(json.optString("message"));

                            try {
                                if (json.getString("resultCode").equals("01")) {
                                    startActivity(new Intent(InputPassWordActivity.this, LoginActivity.class));
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });


                } catch (JSONException e) {
                    // An unparseable body hides the overlay and shows the same error toast as a
                    // failed request.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
