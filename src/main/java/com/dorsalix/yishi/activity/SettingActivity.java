/*
 * Builds the settings screen, where tapping a row opens another screen, and offers account
 * deregistration and logout behind a confirmation dialog. Both account actions show a shared
 * loading overlay and POST the cached session id with OkHttp as a background call. They then
 * switch to the UI thread to hide the overlay and act on the JSON reply. Deregistration clears the
 * cached session only when resultCode is "01", while logout clears it and opens the login screen
 * whenever the reply parses as JSON.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog2;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;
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

/**
 * The activity itself is the click listener for every row, so onClick dispatches on the tapped
 * view's id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overlay made visible before each network request and hidden again on the failure, success
     * and parse-error paths.
     */
    RelativeLayout llLoadingView;
    /**
     * Holds whichever confirmation dialog was opened last; each tap on the deregister or logout
     * row replaces it with a new instance.
     */
    TipDialog2 quitTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ll_about_us).setOnClickListener(SettingActivity.this);
        findViewById(R.id.ll_feedback).setOnClickListener(SettingActivity.this);
        findViewById(R.id.ll_close_account).setOnClickListener(SettingActivity.this);
        findViewById(R.id.ll_yszc).setOnClickListener(SettingActivity.this);
        findViewById(R.id.ll_yhxy).setOnClickListener(SettingActivity.this);
        findViewById(R.id.ll_close_account).setOnClickListener(SettingActivity.this);
        findViewById(R.id.ll_xgmm).setOnClickListener(SettingActivity.this);
        findViewById(R.id.tv_tcdl).setOnClickListener(SettingActivity.this);
        findViewById(R.id.iv_back).setOnClickListener(SettingActivity.this);

        // Must be looked up here before any click, because Unsubscribe and LogOut change its
        // visibility without a null check.
        llLoadingView = findViewById(R.id.ll_loadingView);
        ImageView imageView = findViewById(R.id.iv_shape_loading);
        // The animation is started once and keeps running; afterwards only the overlay's
        // visibility changes.
        DouYinLoadingDrawable gifLoadingDrawable = new DouYinLoadingDrawable();
        imageView.setImageDrawable(gifLoadingDrawable);
        gifLoadingDrawable.start();

        TextView tvVersionName = findViewById(R.id.tv_VersionName);
        // Shows the version name followed by the fixed suffix "_9"; if getVersionName returns
        // null, string concatenation makes the text "null_9".
        tvVersionName.setText((getVersionName(SettingActivity.this) + "_9"));

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Called each time the activity becomes visible, not only on creation, so the status bar
        // mode is set again on every return to this screen.
        UtilsStyle.setStatusBarMode(SettingActivity.this,false);
    }
    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing. The three web rows open the same X5WebViewActivity and
        // differ only in the TITLE extra.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_xgmm:
                startActivity(new Intent(SettingActivity.this, ChangePwdActivity.class));
                break;
            case R.id.ll_yhxy:
                startActivity(new Intent(SettingActivity.this, X5WebViewActivity.class).putExtra("TITLE", "用户使用协议"));
                break;
            case R.id.ll_yszc:
                startActivity(new Intent(SettingActivity.this, X5WebViewActivity.class).putExtra("TITLE", "隐私政策"));
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(SettingActivity.this, X5WebViewActivity.class).putExtra("TITLE", "关于我们"));
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                break;
            case R.id.ll_close_account:
                // This listener reacts only to the sure button; any other id that reaches it is
                // ignored.
                quitTipDialog = new TipDialog2(SettingActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                Unsubscribe();
                                break;
                        }
                    }
                });

                // The blank lines before and after the question pad the message vertically inside
                // the dialog.
                quitTipDialog.setMessage("    \n" + "确定注销当前账号 ?\n    ");
                quitTipDialog.setBtnSure("确定");
                quitTipDialog.setBtnCancel("取消");
                quitTipDialog.show();
                break;
            case R.id.tv_tcdl:
                // Same dialog pattern as deregistration, but confirming calls LogOut instead.
                quitTipDialog = new TipDialog2(SettingActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                LogOut();
                                break;
                        }
                    }
                });
                quitTipDialog.setMessage("你确定要退出登录 ?");
                quitTipDialog.setBtnSure("确定");
                quitTipDialog.setBtnCancel("取消");
                quitTipDialog.show();
                break;
        }
    }

    /**
     * Deregisters the account: shows the overlay, posts session_id to Config.Unsubscribe
     * asynchronously, and reports the server's message as a toast.
     */
    private void Unsubscribe() {
        llLoadingView.setVisibility(View.VISIBLE);
        // A new client is built for each call, and nothing is kept between requests.
        OkHttpClient mOkhttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The cached session id is the only form field sent.
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.Unsubscribe)
                .post(formBuilder.build())
                .build();
        Call call = mOkhttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After a transport failure the overlay is hidden but no toast is shown.
                Log.i("netlog", e.toString());
                // 失败回调不在主线程，需要在主线程隐藏加载框
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 成功后的回调方法不是主线程，需要在主线程更新ui
                final String json = response.body().string();
                //解析json
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonFormat.i("Unsubscribe", JsonFormat.format(json));
                        JSONObject jsonObject;
                        try {
                            // A reply that is not a JSON object throws here and goes to the catch,
                            // which hides the overlay and shows a generic network-error toast.
                            jsonObject = new JSONObject(json);
                            llLoadingView.setVisibility(View.GONE);
                            // The message is shown whatever the result; optString gives an empty
                            // string when the key is missing, so the toast can be empty.
                            showToast(jsonObject.optString("message"));
                            // Only resultCode "01" clears the cached session. Any other code, or a
                            // missing one (an empty string), leaves the session in place and the
                            // user stays on this screen.
                            if (jsonObject.optString("resultCode").equals("01")){
                                AppDataCache.getInstance().setSessionId("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            llLoadingView.setVisibility(View.GONE);
                            showToast("网络错误");
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs out with the same request shape as Unsubscribe, but posted to Config.LogOut.
     */
    private void LogOut() {
        llLoadingView.setVisibility(View.VISIBLE);
        OkHttpClient mOkhttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.LogOut)
                .post(formBuilder.build())
                .build();
        Call call = mOkhttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("netlog", e.toString());
                // 失败回调不在主线程，需要在主线程隐藏加载框
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 成功后的回调方法不是主线程，需要在主线程更新ui
                final String json = response.body().string();
                //解析json
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonFormat.i("LogOut", JsonFormat.format(json));
                        JSONObject jsonObject = null;
                        try {
                            // Parsing only checks that the reply is a JSON object, and none of its
                            // fields are read. Any parseable reply, whatever its result code,
                            // therefore logs the user out locally.
                            jsonObject = new JSONObject(json);
                            llLoadingView.setVisibility(View.GONE);
                            AppDataCache.getInstance().setSessionId("");
                            // Finishing after starting the login screen removes this settings
                            // screen from the back stack. The transition override comes after
                            // startActivity and finish so that it applies to this switch.
                            startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                            finish();
                            overridePendingTransition(R.anim.xd_dialog_enter, R.anim.bottom_silent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            llLoadingView.setVisibility(View.GONE);
                            showToast("网络错误");
                        }
                    }
                });
            }
        });
    }


    /**
     * 获取当前版本名
     */
    public static String getVersionName(Context context) {
        // Reads the version name from this app's own package info; flag 0 asks for no extra
        // package data.
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package lookup throws, since the exception is only printed.
        return versionName;
    }


}
