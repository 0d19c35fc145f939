/*
 * Handles the verification-code step: the phone number arrives as the "string" extra and the flow
 * type as "TYPE", and the screen either checks the six-digit code the user types or asks the
 * server to resend one. Entering starts a 60-second countdown on tv_send, and a resend answered
 * with resultCode "01" starts another. CheckCode and GetCode both show llLoadingView, post a form
 * with OkHttp asynchronously and hide the overlay on the UI thread in every callback path. A
 * confirmed code forwards the code, TYPE and phone to InputPassWordActivity.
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
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.CountDownTimerUtils;
import com.dorsalix.yishi.utils.JsonFormat;
import com.mario.library.drawable.DouYinLoadingDrawable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//注册时，验证码接收页面
public class Register2Activity extends BaseActivity implements View.OnClickListener {
    RelativeLayout llLoadingView;
    TextView tv_textView,tv_send;
    EditText et_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        llLoadingView = findViewById(R.id.ll_loadingView);
        tv_textView = findViewById(R.id.tv_textView);
        et_code = findViewById(R.id.et_code);
        tv_send = findViewById(R.id.tv_send);
        // Both requests read this phone extra again, so the launching Intent must carry it.
        tv_textView.setText("已发送至 "+getIntent().getStringExtra("string"));
        findViewById(R.id.tv_textView).setOnClickListener(this);
        findViewById(R.id.iv_qianwang).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.iv_fanhui).setOnClickListener(this);


        ImageView iv_shape_loading= findViewById(R.id.iv_shape_loading);
       DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
       iv_shape_loading.setImageDrawable(drawable);
        drawable.start();
        // 60000ms in total with a tick every 1000ms, the same timing used when a resend succeeds.
        new CountDownTimerUtils(tv_send, 60000, 1000).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_fanhui:
                finish();
                break;
            case R.id.iv_qianwang:
                // Only input of exactly six characters is sent; anything else stops here before
                // the loading overlay is shown.
                if (et_code.getText().length()!=6){
                    showToast("请输入验证码");
                    return;
                }
                llLoadingView.setVisibility(View.VISIBLE);
                CheckCode();
                break;
            case R.id.tv_send:
                GetCode();
                break;
        }
    }
    /**
     * Posts phone and yzm to Config.CheckCode. OkHttp calls back on a background thread, so every
     * view change goes through runOnUiThread. A body that is not valid JSON gets the same toast as
     * a network failure.
     */
    private void CheckCode() {
        mOkHttpClient = new OkHttpClient();
        //请求参数
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", getIntent().getStringExtra("string"));
        builder.add("yzm", et_code.getText().toString());
        Request request = new Request.Builder()
                .url(Config.CheckCode)

                .post(builder.build())
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败执行方法

                Log.i("wangshu", e.toString());
                Register2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        //网络请求错误提示
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功执行的方法
                String body = response.body().string();
                JsonFormat.i("CheckCode", JsonFormat.format(body));
                try {
                    final JSONObject json = new JSONObject(body);
                    Register2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            try {

                                // Success needs resultCode "01" and data.is_correct equal to 1;
                                // because of &&, is_correct is read only after the code check
                                // passes, and any other result shows the server's message.
                                if (json.getString("resultCode").equals("01")&&json.optJSONObject("data").optInt("is_correct")==1){
                                   // Forwards the typed code as YZM together with TYPE and the
                                   // phone, so the next screen has all three.
                                   startActivity(new Intent(Register2Activity.this,InputPassWordActivity.class).putExtra("YZM",et_code.getText().toString())
                                           .putExtra("TYPE",getIntent().getStringExtra("TYPE"))
                                           .putExtra("string",getIntent().getStringExtra("string")));
                                }else {
                                    showToast(json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Register2Activity.this.runOnUiThread(new Runnable() {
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
     * Requests a new SMS code. TYPE "ZC" posts message_type 1 and "WJ" posts 4; for any other
     * value no message_type is posted and msgtype stays empty inside the signature. The sign is
     * the MD5 of secret + phone + msgtype + send_time + secret, built from the same strings that
     * are posted, so phone P, type 1 and time T hash secret+P+1+T+secret.
     */
    private void GetCode() {
        // sign=md5(密钥+phone+message_type+send_time+密钥)
        llLoadingView.setVisibility(View.VISIBLE);
        // Read once so that send_time and the signed value hold the same second; two separate
        // calls could fall on either side of a second boundary and the signature would no longer
        // match.
        String time=   getCurrentTime();
        mOkHttpClient = new OkHttpClient();
        //请求参数
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone",  getIntent().getStringExtra("string"));
        String msgtype="";
        if (getIntent().getStringExtra("TYPE").equals("ZC")){
            msgtype="1";
            builder.add("message_type", "1");
        }else if (getIntent().getStringExtra("TYPE").equals("WJ")){
            msgtype="4";
            builder.add("message_type", "4");
        }
        builder.add("send_time", time);
        builder.add("sign", RegisterActivity.MD5("YOUR_SIGN_SECRET"+ getIntent().getStringExtra("string")+msgtype+time+"YOUR_SIGN_SECRET"));
        Request request = new Request.Builder()
                .url(Config.GetCode)
                .post(builder.build())
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败执行方法

                Log.i("wangshu", e.toString());
                Register2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        //网络请求错误提示
                        Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功执行的方法
                String body = response.body().string();
                JsonFormat.i("GetCode", JsonFormat.format(body));
                try {
                    final JSONObject json = new JSONObject(body);
                    Register2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            // The server message is shown whatever resultCode is, while the
                            // countdown restarts only on "01".
                            showToast(json.optString("message"));
                            try {

                                if (json.getString("resultCode").equals("01")){
                                    new CountDownTimerUtils(tv_send, 60000, 1000).start();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Register2Activity.this.runOnUiThread(new Runnable() {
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
     * Formats the current moment as yyyy-MM-dd HH:mm:ss in the default time zone; HH is the
     * 24-hour clock, so 3 pm is written as 15.
     */
    private String getCurrentTime() {
        Date date = new Date();
        Log.i("md", "时间time为： " + date.toLocaleString());
        // 格式化为年-月-日 时:分:秒
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dateFormat.format(date);
    }
}
