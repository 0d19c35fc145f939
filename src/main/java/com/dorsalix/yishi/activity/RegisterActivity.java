/*
 * Collects a phone number for either registration or password recovery, chosen by the TYPE extra
 * ("ZC" or "WJ"), then runs two chained server calls before moving on. Pressing next checks the
 * number locally, shows the loading overlay and posts it to Config.CheckPhone. If the account's
 * existence fits the mode, GetCode posts a signed request to Config.GetCode, and on success the
 * number and TYPE go to Register2Activity and this screen finishes. OkHttp callbacks run off the
 * main thread, so each callback that changes a view does so inside runOnUiThread. The overlay is
 * hidden in the callbacks and again in onResume.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.mario.library.drawable.DouYinLoadingDrawable;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the phone number; its text is read again at each step (check, code request, sign,
     * hand-off) rather than being stored in a field.
     */
    EditText et_phone;
    /**
     * Full-screen loading overlay: shown when next passes the local check, hidden in the network
     * callbacks and in onResume.
     */
    RelativeLayout llLoadingView;
    /**
     * Title view, set from the TYPE extra further down in onCreate.
     */
    TextView tv_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        llLoadingView = findViewById(R.id.ll_loadingView);
        tv_type = (TextView) findViewById(R.id.tv_type);

        // The overlay's spinner drawable is started once here; later code only toggles the
        // overlay's visibility.
        ImageView ivLoadingAll = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        ivLoadingAll.setImageDrawable(drawable);
        drawable.start();

        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Focus goes to the phone field so the keyboard requested below types into it.
        et_phone.requestFocus();
        // After a 300 ms delay a Timer task gets the input method service, asks it to show the
        // keyboard for et_phone with SHOW_FORCED, and then also calls toggleSoftInput.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) RegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_phone, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);

        // Only "ZC" and "WJ" set a title (register account and recover password); any other value
        // keeps the layout's text. The same two codes drive the branching in CheckPhone and
        // GetCode.
        if (getIntent().getStringExtra("TYPE").equals("ZC")) {
            tv_type.setText("注册账号");
        } else if (getIntent().getStringExtra("TYPE").equals("WJ")) {
            tv_type.setText("找回密码");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_next:
                // Local check only: the text must be non-empty and start with "1". An empty field
                // or a value beginning with "2" shows the enter-a-correct-number toast and sends
                // nothing; length and the other digits are left to the server.
                if (et_phone.getText().toString().length()==0||!et_phone.getText().toString().startsWith("1")) {
                    showToast("请输入正确的手机号");
                    return;
                }
                // The overlay goes up before the request; CheckPhone's callbacks take it down.
                llLoadingView.setVisibility(View.VISIBLE);
                CheckPhone();
                break;

            case R.id.iv_delete:
                et_phone.setText("");
                break;
        }
    }

    //验证手机号是否存在
    private void CheckPhone() {
        // Each call replaces mOkHttpClient with a new client and posts the raw phone text as the
        // form field phone.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", et_phone.getText().toString());
        Request request = new Request.Builder()
                .url(Config.CheckPhone)
                .post(builder.build())
                .build();

        // enqueue runs the request asynchronously; the callbacks arrive on an OkHttp worker
        // thread, which is why every view change is posted to runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body once; the result is held in a final local so the
                // UI-thread Runnable can use it.
                final String responseStr = response.body().string();
                JsonFormat.i("CheckPhone", JsonFormat.format(responseStr));
                try {
                    final JSONObject json = new JSONObject(responseStr);
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            try {
                                // resultCode "01" means the check went through; any other code
                                // shows the server's message. A missing resultCode throws
                                // JSONException, caught below after the overlay has already been
                                // hidden.
                                if (json.getString("resultCode").equals("01")) {
                                    if (getIntent().getStringExtra("TYPE").equals("ZC")) {
                                        // Registration needs a new number: is_exist 1 stops with
                                        // an account-exists toast. optInt returns 0 when is_exist
                                        // is absent or not numeric, so a missing flag lets
                                        // registration go on to GetCode.
                                        if (json.getJSONObject("data").optInt("is_exist") == 1) {
                                            showToast("账号已存在");

                                        } else {
                                            GetCode();
                                        }
                                    } else if (getIntent().getStringExtra("TYPE").equals("WJ")) {
                                        // Recovery needs an existing account: is_exist 0,
                                        // including an absent flag that optInt reads as 0, stops
                                        // with an account-does-not-exist toast; any other value
                                        // requests the code.
                                        if (json.getJSONObject("data").optInt("is_exist") == 0) {
                                            showToast("账号不存在");
                                        } else {
                                            GetCode();
                                        }
                                    }

                                } else {
                                    showToast(json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    RegisterActivity.this.runOnUiThread(new Runnable() {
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
     * Returns the local time as yyyy-MM-dd HH:mm:ss (19 characters, 24-hour clock); GetCode sends
     * it as send_time and also feeds it into the signature.
     */
    private String getCurrentTime() {
        Date d = new Date();
        Log.i("md", "时间time为： " + d.toLocaleString());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    //获取验证码
    private void GetCode() {
        // current is taken once, so the send_time field and the sign input use the identical
        // string.
        String current = getCurrentTime();
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", et_phone.getText().toString());
        // message_type is "1" for registration and "4" for recovery. For any other TYPE it stays
        // "", no message_type field is added, and the empty string goes into the signature.
        String message_type = "";
        if (getIntent().getStringExtra("TYPE").equals("ZC")) {
            message_type = "1";
            builder.add("message_type", "1");
        } else if (getIntent().getStringExtra("TYPE").equals("WJ")) {
            message_type = "4";
            builder.add("message_type", "4");
        }
        builder.add("send_time", current);
        // sign is the MD5 hex of a fixed string, the trimmed phone, message_type, the timestamp
        // and the same fixed string again, joined in that order with no separators.
        builder.add("sign", (MD5("SIGN_SALT_PLACEHOLDER" + et_phone.getText().toString().trim() + message_type + current + "SIGN_SALT_PLACEHOLDER")));

        Request request = new Request.Builder()
                .url(Config.GetCode)
                .post(builder.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseStr = response.body().string();
                JsonFormat.i("GetCode", JsonFormat.format(responseStr));
                try {
                    final JSONObject json = new JSONObject(responseStr);
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            try {
                                // On "01" the number (under the key "string") and the original
                                // TYPE are passed to Register2Activity, and this activity finishes
                                // so back does not return here; other codes show the server's
                                // message.
                                if (json.getString("resultCode").equals("01")) {
                                    startActivity(new Intent(RegisterActivity.this, Register2Activity.class)
                                            .putExtra("string", et_phone.getText().toString()).putExtra("TYPE", getIntent().getStringExtra("TYPE")));
                                    finish();
                                } else {
                                    showToast(json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    // md5加密
    public static String MD5(String content) {
        // Hex-encodes the MD5 digest of content's bytes in the platform default charset. Null or
        // empty input returns "" without hashing.
        if (TextUtils.isEmpty(content)) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(content.getBytes());
            String hex = "";
            String hexString = null;
            for (byte aDigest : digest) {
                // & 0x00FF turns the signed byte into 0–255 before hex conversion, and one-digit
                // results get a leading zero: byte -1 gives "ff", byte 10 gives "a" and then "0a".
                // The 16-byte digest therefore always yields 32 lowercase characters.
                hexString = Integer.toHexString(aDigest & 0x00FF);
                hex += hexString.length() == 1 ? "0" + hexString : hexString;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the overlay each time the screen returns to the foreground, so it is not left
        // showing.
        llLoadingView.setVisibility(View.GONE);
    }
}
