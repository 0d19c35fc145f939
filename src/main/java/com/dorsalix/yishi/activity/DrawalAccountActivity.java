/*
 * Lets the user enter a name and an account and submits both to the Config.UpdateAliPayAccount
 * endpoint. Taps on the confirm button pass a 2500 ms debounce held in mLastClickTime and
 * TIME_INTERVAL, then a check that neither field is empty, before UpdateAliPayAccount runs. That
 * method shows a loading overlay and posts the session id with both fields. The reply callback
 * hides the overlay and shows the server message, and a result code of "01" closes the screen one
 * second later.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;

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

public class DrawalAccountActivity extends BaseActivity implements View.OnClickListener{
    ImageView ivQingchu1;
    ImageView ivQingchu2;
    EditText etName;
    EditText etAccount;
    /**
     * Full-screen loading overlay, made visible when a request starts and hidden again by each
     * reply or failure path.
     */
    RelativeLayout llLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawal_account);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);
        //清空
        findViewById(R.id.iv_qingchu1).setOnClickListener(this);
        findViewById(R.id.iv_qingchu2).setOnClickListener(this);
        //确定
        findViewById(R.id.tv_queding).setOnClickListener(this);


        ivQingchu1 = (ImageView) findViewById(R.id.iv_qingchu1);
        ivQingchu2 = (ImageView) findViewById(R.id.iv_qingchu2);
        etName = (EditText) findViewById(R.id.et_name);
        etAccount = (EditText) findViewById(R.id.et_account);

        // The loading drawable is started once here and keeps running, so the overlay's visibility
        // alone decides whether the animation is seen.
        llLoadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        ImageView ivLoading = (ImageView) findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable likeLoadingDrawable = new DouYinLoadingDrawable();
        ivLoading.setImageDrawable(likeLoadingDrawable);
        likeLoadingDrawable.start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this,false);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_qingchu1:
                etName.setText("");
                break;
            case R.id.iv_qingchu2:
                etAccount.setText("");
                break;
            case R.id.tv_queding:
                // Debounce: a tap is accepted only if more than 2500 ms have passed since the last
                // accepted submit. For example, a submit at 10000 ms blocks a tap at 12000 ms (a
                // 2000 ms gap) but accepts one at 12600 ms. Because mLastClickTime starts at 0,
                // the first tap always passes.
                if(System.currentTimeMillis() - mLastClickTime > TIME_INTERVAL){
                    // Only emptiness is checked, so input made only of spaces is accepted. An
                    // empty field stops the submit with a prompt.
                    if(etName.getText().toString().length()==0){
                        showToast("请输入支付宝姓名");
                        return;
                    }
                    if(etAccount.getText().toString().length()==0){
                        showToast("请输入支付宝账号");
                        return;
                    }
                    // The timestamp is updated only after both fields pass validation, so taps
                    // rejected for empty input do not start the 2500 ms window.
                    mLastClickTime = System.currentTimeMillis();
                    UpdateAliPayAccount();
                }

                break;

        }
    }
    /**
     * Posts the session id, name and account as a form. The loading overlay shown here is hidden
     * when the reply arrives or the request fails.
     */
    private void UpdateAliPayAccount() {
        llLoadingView.setVisibility(View.VISIBLE);
        // A new client is built for every submit and stored in the shared mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id",AppDataCache.getInstance().getSessionId());
        builder.add("alipay_name",etName.getText().toString());
        builder.add("alipay_account",etAccount.getText().toString());
        Request request = new Request.Builder().url(Config.UpdateAliPayAccount).post(builder.build()).build();
        // OkHttp runs these callbacks on a background thread, so every view change below is posted
        // with runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body can be read only once; the string is kept for both logging and parsing.
                String responseStr = response.body().string();

                JsonFormat.i("UpdateAliPayAccount",JsonFormat.format(responseStr));
                try {
                    // Parsing happens on the callback thread. If parsing fails, the catch block
                    // below hides the overlay instead.
                    final JSONObject json = new JSONObject(responseStr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);

                            // The server message is shown for any reply that parses, whether or
                            // not it reports success.
                            showToast(json.optString("message"));
                          try {
                              // Only the result code "01" closes the screen. getString throws if
                              // the key is missing; that is caught here, and the screen stays
                              // open.
                              if(json.getString("resultCode").equals("01")){
                                  // finish runs on the Timer's own thread 1000 ms after the
                                  // message is shown.
                                  Timer timer = new Timer();
                                  timer.schedule(new TimerTask() {
                                      @Override
                                      public void run() {
                                          finish();
                                      }
                                  },1000);
                              }
                          }catch (JSONException e){
                              e.printStackTrace();
                          }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("网络错误");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llLoadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Time of the last submit that passed validation, in milliseconds since the epoch; it is
     * compared with TIME_INTERVAL in onClick.
     */
    private long mLastClickTime = 0;
    private long TIME_INTERVAL = 2500;
}
