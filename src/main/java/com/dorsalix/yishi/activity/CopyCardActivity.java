/*
 * Shows a card-style menu whose four rows each toast a digit from 1 to 4 and whose back control
 * closes the screen. GetCardStyle posts the session id and page 1 to Config.GetCardStyle through
 * OkHttp. It reads the response on the callback thread and acts on its resultCode on the UI
 * thread: "01" shows the message, broadcasts a "refresh" intent and closes the screen, "00" only
 * shows the message, and "06" or any other code does nothing.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

public class CopyCardActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_card);

        findViewById(R.id.d_fanhui).setOnClickListener(this);
        findViewById(R.id.ll_rmrb).setOnClickListener(this);
        findViewById(R.id.ll_rck).setOnClickListener(this);
        findViewById(R.id.ll_rl).setOnClickListener(this);
        findViewById(R.id.ll_wak).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }


    private void GetCardStyle() {
        // A fresh client replaces mOkHttpClient on every call.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // session_id is read from AppDataCache at the moment of the call.
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", "1");
        final Request request = new Request.Builder()
                .url(Config.GetCardStyle)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logs the failure and shows a network error toast, with no retry.
                Log.i("devlog", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread, where blocking I/O is allowed; only
                // the parsing and reaction run on the UI thread.
                final String body = response.body().string();
                JsonFormat.i("GetCardStyle", JsonFormat.format(body));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // optString yields an empty string when resultCode is absent, so a
                            // missing code matches none of the branches.
                            if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06")) {
                                return;
                            } else if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")) {
                                showToast2(jsonObject.optString("message"));
                                // Broadcast with the bare action "refresh" before the screen
                                // closes.
                                Intent intent = new Intent("refresh");
                                sendBroadcast(intent);
                                finish();
                            } else if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("00")) {
                                showToast2(jsonObject.optString("message"));
                            }
                            return;
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.d_fanhui:
                finish();
                break;

            case R.id.ll_rmrb:
                // Each row does nothing more than show its digit as a toast.
                showToast2("1");
                break;

            case R.id.ll_rck:
                showToast2("2");
                break;

            case R.id.ll_rl:
                showToast2("3");
                break;

            case R.id.ll_wak:
                showToast2("4");
                break;
        }
    }
}
