/*
 * Handles the result of a QR scan for logging in on another device. It vibrates, reads the HmsScan
 * result from the intent and, when the raw value starts with the scan-login prefix, strips it to
 * get a token and reports the scan to Config.AppScan. Confirming posts that token with the session
 * id to Config.ScanLoginAffirm; cancelling just finishes. After 30 seconds a timer turns the
 * confirm button into a rescan button.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ml.scan.HmsScan;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.IOException;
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

public class ScanLoginActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout llLoadingView;
    TextView tvQddl;
    /**
     * Scan result from the "SCAN_RESULT" extra. It is read again on confirm to rebuild the token.
     */
    HmsScan hmsScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        llLoadingView = findViewById(R.id.ll_loadingView);
        tvQddl = findViewById(R.id.tv_qddl);
        findViewById(R.id.tv_qddl).setOnClickListener(this);
        findViewById(R.id.tv_qxdl).setOnClickListener(this);
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
        hmsScan = getIntent().getParcelableExtra("SCAN_RESULT");
        // Without the prefix, no AppScan request is sent. A later confirm still posts the whole
        // raw value, because replace leaves it unchanged.
        if (hmsScan.getOriginalValue().contains("https://app.example/static/app/dist/#/scanLogin/")) {
            AppScan(hmsScan.getOriginalValue().replace("https://app.example/static/app/dist/#/scanLogin/", ""));
        }
//        倒计时30秒二维码失效

        TimerTask timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvQddl.setText("重新扫描");
                        findViewById(R.id.tv_overtime).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_qxdl).setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        Timer timer = new Timer();
        // Fires once, 30,000 ms after creation, whether or not the user has already acted.
        timer.schedule(timerTask, 30000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_qddl:
                // The button text holds the state: after the timeout, a tap finishes the screen
                // and broadcasts "Scan" instead of confirming.
                if (tvQddl.getText().toString().equals("重新扫描")) {
                    finish();
                    sendBroadcast(new Intent("Scan"));
                } else {
                    // The token is rebuilt the same way as in onCreate, by removing the prefix
                    // from the raw value.
                    LoginAffirm(hmsScan.getOriginalValue().replace("https://app.example/static/app/dist/#/scanLogin/", ""));
                }
                break;
            case R.id.tv_qxdl:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts only the token, without a session id. The parsed reply does not change the UI.
     */
    private void AppScan(String token) {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", token);
        Request request = new Request.Builder()
                .url(Config.AppScan)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // 失败的话，调用onFailure
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                JsonFormat.i("AppScan", JsonFormat.format(str));
                try {
                    JSONObject json = new JSONObject(str);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void LoginAffirm(String token) {
        // The loader is hidden on every path: failure, any parsed result, and a parse error.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", token);
        // The session id is sent together with the scanned token.
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.ScanLoginAffirm)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // 失败的话，调用onFailure
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                JsonFormat.i("ScanLoginAffirm", JsonFormat.format(str));
                try {
                    JSONObject json = new JSONObject(str);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                            // "01" shows a toast and closes the screen; any other code shows the
                            // server message and keeps the screen open for another try.
                            if (json.optString("resultCode").equals("01")) {
                                showToast("操作成功");
                                finish();
                            } else {
                                showToast(json.optString("message"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not JSON hides the loader and shows the same network error
                    // toast as a failed call.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                        }
                    });
                    showToast("网络错误");
                }
            }
        });
    }
}
