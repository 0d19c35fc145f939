/*
 * Login screen with two ways in: a phone-and-password form sent by Login(), and a one-tap login
 * through the QuickLogin SDK, which initQuickLogin starts from onCreate. Both paths post a form
 * with OkHttp and parse the JSON reply on the callback thread. They then switch to the UI thread
 * to store the session id, phone and appuser_id in AppDataCache, and either open MainActivity or
 * show the server's message. The llLoadingView overlay goes up before each request and comes down
 * when a reply or failure is handled. onDestroy closes any QuickLogin page still open.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.UiConfigs;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.DialogHelper;
import com.dorsalix.yishi.utils.DeviceUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */


public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static MediaType JSON;
    /**
     * Whether the password is currently shown as plain text; the iv_eyes click swaps the
     * transformation first and then flips this flag.
     */
    private Boolean showPassword = false;
    EditText et_phone;
    EditText et_psd;
    ImageView iv_qingchu1;
    ImageView iv_qingchu2;
    ImageView iv_eyes;
    CheckBox checkBox;
    RelativeLayout llLoadingView;
    QuickLogin quickLogin;

    long mLastClickTime = 0;
    long TIME_INTERVAL = 2500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        JSON = MediaType.parse("application/json;charset=utf-8");

        initOkHttpClient();
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.iv_eyes).setOnClickListener(this);
        findViewById(R.id.tv_zczh).setOnClickListener(this);
        findViewById(R.id.tv_wjmm).setOnClickListener(this);
        findViewById(R.id.iv_qingchu1).setOnClickListener(this);
        findViewById(R.id.iv_qingchu2).setOnClickListener(this);
        findViewById(R.id.tv_syxy).setOnClickListener(this);
        findViewById(R.id.tv_yszc).setOnClickListener(this);
        checkBox = findViewById(R.id.checkBox);
        iv_qingchu1 = findViewById(R.id.iv_qingchu1);
        // setAlpha(int) takes 0 to 255, so 200 leaves each clear icon about 78% opaque (200 /
        // 255).
        iv_qingchu1.setAlpha(200);
        iv_qingchu2 = findViewById(R.id.iv_qingchu2);
        iv_qingchu2.setAlpha(200);
        et_phone = findViewById(R.id.et_phone);
        // Prefills the phone that an earlier successful login stored, since both response handlers
        // put "phone" into AppDataCache.
        et_phone.setText("" + AppDataCache.getInstance().getString("phone"));
        et_psd = findViewById(R.id.et_psd);
        // Starts masked, matching showPassword = false, so the first iv_eyes tap reveals the text.
        et_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_psd.postInvalidate();
        // The agreement box starts unchecked every time the screen is created, so the user must
        // tick it before the password login proceeds.
        checkBox.setChecked(false);
        iv_eyes = findViewById(R.id.iv_eyes);
        llLoadingView = findViewById(R.id.ll_loadingView);

        // Attached after the prefill above, so restoring a cached number does not run this
        // watcher; neither the clear icon nor the focus jump reacts to it.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field has text.
                if (et_phone.getText().length() != 0) {
                    iv_qingchu1.setVisibility(View.VISIBLE);
                } else {
                    iv_qingchu1.setVisibility(View.GONE);
                }
                /* 当账号栏输入完，跳到密码框 */
                if (et_phone.getText().length() == 11) {
                    // Fires when the length becomes exactly 11, e.g. on typing the eleventh digit;
                    // text that jumps straight past 11 characters does not move focus.
                    et_psd.requestFocus();

                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        et_psd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the password field's clear icon.
                if (et_psd.getText().length() != 0) {
                    iv_qingchu2.setVisibility(View.VISIBLE);
                } else {
                    iv_qingchu2.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The string "null" is the value initQuickLogin checks before opening the one-tap page, so
        // passing it here opens that page automatically once the number prefetch succeeds.
        initQuickLogin("null");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, not only on creation, so coming back from another activity applies
        // it again.
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_zczh:
                // tv_zczh and tv_wjmm both open RegisterActivity; only the TYPE extra ("ZC" or
                // "WJ") differs.
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent.putExtra("TYPE", "ZC"));
                break;
            case R.id.tv_wjmm:
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2.putExtra("TYPE", "WJ"));
                break;
            case R.id.tv_login:

                // Checks only the shape of the number: exactly 11 characters beginning with "1". A
                // 10-character entry, or an 11-character one beginning with 2, is rejected here.
                if (et_phone.getText().length() != 11 || !et_phone.getText().toString().startsWith("1")) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                if (et_psd.getText().toString().length() == 0) {
                    showToast("请输入密码");
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard closes before the agreement check, so it also closes when the toast
                // below asks the user to tick the box.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                if (checkBox.isChecked()) {
                    // The overlay stays up until one of Login's callbacks hides it.
                    llLoadingView.setVisibility(View.VISIBLE);
                    Login();
                } else {
                    Toast.makeText(this, "请先阅读并勾选协议", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.iv_eyes:
                if (!showPassword) {
                    // HideReturnsTransformationMethod shows the characters as typed, and the eye
                    // drawable is swapped to match the new state.
                    et_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eyes.setImageDrawable(getResources().getDrawable(R.drawable.kan));
                } else {
                    et_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eyes.setImageDrawable(getResources().getDrawable(R.drawable.bukan));
                }

                showPassword = !showPassword;

                et_psd.postInvalidate();
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the text.
                et_psd.setSelection(et_psd.getText().length());
                break;
            case R.id.iv_qingchu1:
                // Clearing the phone also clears the password, and focus returns to the phone
                // field.
                et_phone.setText("");
                et_psd.setText("");
                et_phone.requestFocus();

                break;
            case R.id.iv_qingchu2:
                et_psd.setText("");
                et_psd.requestFocus();
                break;
            case R.id.tv_syxy:
                // Both agreement links open X5WebViewActivity; the pages differ only in the TITLE
                // extra.
                Intent userUse = new Intent(this, X5WebViewActivity.class);
                startActivity(userUse.putExtra("TITLE", "用户使用协议"));
                break;
            case R.id.tv_yszc:
                Intent privacyPolicy = new Intent(this, X5WebViewActivity.class);
                startActivity(privacyPolicy.putExtra("TITLE", "隐私政策"));
                break;
        }
    }

    /**
     * Posts the phone and password form to Config.Login and handles the reply asynchronously.
     * onClick calls it only after checking both fields and the agreement box.
     */
    private void Login() {
        // Assigns a new OkHttpClient to mOkHttpClient on every login attempt.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("phone", et_phone.getText().toString());//传递键值对参数
        formBody.add("login_password", et_psd.getText().toString());
        formBody.add("app_type", "2");
        // equipment_id is a fixed literal here, while OneClickLogin reads it from DeviceUtil.
        formBody.add("equipment_id", "BE8606CA13AC40DAAE9479F79CCEE4CF");
        formBody.add("equipment_name", Build.BRAND + " " + Build.MODEL);
        formBody.add("equipment_version", "Android " + Build.VERSION.RELEASE);
        Request.Builder builder = new Request.Builder()
                .url(Config.Login)
                .post(formBody.build());


        // 创建Call对象
        final Request request = builder.build();
        Call call = mOkHttpClient.newCall(request);
//----------------------------------------------------------------------打印请求参数--------------------------------------------------------------------------//
        /*打印请求参数*/
        if ("POST".equals(request.method())) {
            // Rebuilds the form as "name = value" lines for a verbose log, replacing the password
            // value with asterisks before it reaches the log.
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // 密码不写入日志
                    String value = "login_password".equals(body.encodedName(i)) ? "******" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                // Drops the final newline; the form always holds six fields, so there is one to
                // remove.
                sb.delete(sb.length() - 1, sb.length());
                try {
                    // FormBody keeps names and values URL-encoded, so they are decoded before
                    // logging.
                    Log.v("打印请求参数", "|\nRequestParams:{\n" + URLDecoder.decode(sb.toString(), "UTF-8") + "\n}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

//        异步请求网络
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // OkHttp runs its callbacks off the main thread, so view changes are posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast2("网络错误");
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取返回结果
                final String json = response.body().string();
                Logger.json(json);
                try {
                    // Parsing happens here on the callback thread. A reply that is not JSON goes
                    // to the outer catch, which shows the network error and hides the overlay.
                    JSONObject jsonObject = new JSONObject(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // "01" is the only success code; any other code hides the overlay
                                // and shows the server's message. If resultCode is missing,
                                // getString throws into the inner catch, which only prints the
                                // stack trace.
                                if (jsonObject.getString("resultCode").equals("01")) {
                                    // Session id, phone and appuser_id are stored before status is
                                    // checked, so they are written even when the account is then
                                    // reported disabled.
                                    AppDataCache.getInstance().setSessionId(jsonObject.optJSONObject("data").optString("session_id"));
                                    AppDataCache.getInstance().putString("phone", jsonObject.optJSONObject("data").optString("phone"));
                                    AppDataCache.getInstance().putString("appuser_id", jsonObject.optJSONObject("data").optString("appuser_id"));

                                    // optInt returns 0 when status is absent, so a reply without
                                    // status is treated the same as a disabled account.
                                    if (jsonObject.getJSONObject("data").optInt("status") == 0) {
                                        showToast2("账号已禁用");
                                        llLoadingView.setVisibility(View.GONE);
                                    } else {
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        llLoadingView.setVisibility(View.GONE);
                                        // finish removes the login screen, so pressing back in
                                        // MainActivity does not return here.
                                        finish();
                                    }
                                } else {
                                    llLoadingView.setVisibility(View.GONE);
                                    showToast2(jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast2("网络错误");
                            llLoadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets up the QuickLogin UI, prefetches the number, then opens the one-tap page. The token it
     * yields goes to OneClickLogin for exchange with the server; loginType gates only the one-tap
     * step.
     */
    private void initQuickLogin(String loginType) {
        quickLogin = QuickLogin.getInstance();
        // A click on the custom view closes the SDK's login page.
        quickLogin.setUnifyUiConfig(UiConfigs.INSTANCE.getDConfig(this, new LoginUiHelper.CustomViewListener() {
            @Override
            public void onClick(Context context, View customView) {
                quickLogin.quitActivity();
            }
        }));
        quickLogin.setDebugMode(false);//上线是记得关闭
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {

            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                //预取号成功
                Log.v("NumberSuccess", YDToken);
                Log.v("NumberSuccess", mobileNumber);
                // The one-tap page opens from a Timer 50 ms after a successful prefetch. It runs
                // on the timer's thread, not inside this callback.
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        // Only "null", as passed from onCreate, goes ahead; any other value
                        // prefetches the number but never opens the one-tap page.
                        if (loginType.equals("null")) {
                            quickLogin.onePass(new QuickLoginTokenListener() {
                                @Override
                                public void onGetTokenSuccess(String YDToken, String accessCode) {
                                    // The SDK page is closed before the token and access code are
                                    // sent to the server.
                                    quickLogin.quitActivity();
                                    OneClickLogin(YDToken, accessCode);
                                }

                                @Override
                                public void onGetTokenError(String YDToken, String msg) {
                                    //获取登录Token失败
                                    quickLogin.quitActivity();
                                }
                            });
                        }
                    }
                };
                Timer timer = new Timer();
                timer.schedule(timerTask, 50);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                Log.v("NumberSuccess", "Error");

                // On a prefetch failure no one-tap page opens; only the loading dialog is
                // dismissed, which leaves the password form in use.
                DialogHelper.dismissLoadingDialog();
            }
        });
    }


    /**
     * Exchanges the QuickLogin token and access code for a session at Config.OneClickLogin. The
     * reply is handled much as in Login, but a single call after the inner try/catch hides the
     * overlay.
     */
    private void OneClickLogin(String token, String accessCode) {
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("token", token);
        formBody.add("accessToken", accessCode);
        formBody.add("app_type", "2");
        formBody.add("equipment_id", "" + DeviceUtil.getOrigAndroidID(this));//手机独有id
        formBody.add("equipment_name", Build.BRAND + " " + Build.MODEL);//手机型号
        formBody.add("equipment_version", "Android " + Build.VERSION.RELEASE);//系统版本
        formBody.add("download_type", "9");
        Request.Builder builder = new Request.Builder()
                .url(Config.OneClickLogin)
                .post(formBody.build());

        final Request request = builder.build();

//----------------------------------------------------------------------打印请求参数--------------------------------------------------------------------------//
        /*打印请求参数*/
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // 令牌不写入日志
                    String name = body.encodedName(i);
                    // Masks both one-tap credentials before logging, as Login masks the password.
                    String value = ("token".equals(name) || "accessToken".equals(name)) ? "******" : body.encodedValue(i);
                    sb.append(name + " = " + value + "\n");
                }
                // Seven fields are always added here, so there is a trailing newline to drop.
                sb.delete(sb.length() - 1, sb.length());
                try {
                    Log.v("打印请求参数", "|\nRequestParams:{\n" + URLDecoder.decode(sb.toString(), "UTF-8") + "\n}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
//----------------------------------------------------------------------打印请求参数--------------------------------------------------------------------------//

//        异步请求网络
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast2("网络错误");
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取返回结果
                String json = response.body().string();
                JsonFormat.i("OneClickLogin", JsonFormat.format(json));
                Log.v("login", JsonFormat.format(json));
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same success rule as Login: "01" stores the session, phone and
                                // appuser_id. A status of 0, or none at all, then shows the
                                // disabled toast and leaves this screen open instead of starting
                                // MainActivity.
                                if (jsonObject.getString("resultCode").equals("01")) {
                                    AppDataCache.getInstance().setSessionId(jsonObject.optJSONObject("data").optString("session_id"));
                                    AppDataCache.getInstance().putString("phone", jsonObject.optJSONObject("data").optString("phone"));
                                    AppDataCache.getInstance().putString("appuser_id", jsonObject.optJSONObject("data").optString("appuser_id"));
                                    if (jsonObject.getJSONObject("data").optInt("status") == 0) {
                                        Toast.makeText(LoginActivity.this, "账号已禁用", Toast.LENGTH_SHORT).show();
                                    } else {
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        finish();
                                    }

                                } else {
                                    showToast2(jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sits after the try/catch, so the overlay is hidden on success, on a
                            // disabled account, on a server error and on a JSONException.
                            llLoadingView.setVisibility(View.GONE);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast2("网络错误");
                            llLoadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any QuickLogin page still open when this activity is destroyed.
        if (quickLogin != null) quickLogin.quitActivity();
    }

}
