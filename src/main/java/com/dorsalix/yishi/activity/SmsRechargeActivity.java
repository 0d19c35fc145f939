/*
 * Lets the user pick one of three recharge tiers and pay for it through WeChat. Tapping a tier
 * card restyles all three cards, stores the tier number in mark and shows that tier's price. The
 * confirm button then posts the session id and mark to the server. The JSON reply arrives on
 * OkHttp's worker thread and is handled on the UI thread. Code 06 raises a dialog leading to the
 * login screen; code 01 either builds a WeChat PayReq from the returned data or reports success
 * and closes; other codes show the server's message. The loading overlay is shown when a request
 * starts and is hidden by the 01 and other-code branches.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
 * Click handler for the three tier cards, the back icon and the confirm-payment button; the
 * selected tier is kept in mark between a tap and the payment request.
 */
public class SmsRechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full-screen loading overlay, made visible when a payment request starts.
     */
    RelativeLayout llLoadingView;
    /**
     * Texts of the three tier cards, four per card; the selected card's four are drawn white
     * (#ffffff) and the other cards' in #333333, while tvMoney shows the chosen price.
     */
    TextView tvMoney, tv_level1, tv_level2, tv_level3, tv_price1, tv_price2, tv_price3, tv_yuanjia1, tv_yuanjia2, tv_yuanjia3, tv_yuan1, tv_yuan2, tv_yuan3;
    /**
     * WeChat API handle, created and registered in onCreate and used later from the response
     * callback to send the PayReq.
     */
    private IWXAPI api;

    /**
     * Tier card containers; their backgrounds swap between tc_bj for the selected card and
     * shape_white for the others.
     */
    RelativeLayout ll_one, ll_tow, ll_three;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_recharge);
        // Registers the app with WeChat before any PayReq can be sent through api.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        llLoadingView = findViewById(R.id.ll_loadingView);
        tvMoney = findViewById(R.id.tv_money);

        // The loading animation is started once here; after that, only llLoadingView's visibility
        // is toggled.
        ImageView iv_shape_loading = (ImageView) findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);
        douYinLoadingDrawable.start();

        tv_level1 = findViewById(R.id.tv_level1);
        tv_price1 = findViewById(R.id.tv_price1);
        tv_yuanjia1 = findViewById(R.id.tv_yuanjia1);

        tv_level2 = findViewById(R.id.tv_level2);
        tv_price2 = findViewById(R.id.tv_price2);
        tv_yuanjia2 = findViewById(R.id.tv_yuanjia2);

        tv_level3 = findViewById(R.id.tv_level3);
        tv_price3 = findViewById(R.id.tv_price3);
        tv_yuanjia3 = findViewById(R.id.tv_yuanjia3);

        tv_yuan1 = findViewById(R.id.tv_yuan1);
        tv_yuan2 = findViewById(R.id.tv_yuan2);
        tv_yuan3 = findViewById(R.id.tv_yuan3);
        // All five clickable views route to onClick below, which switches on the view id.
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_tow).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_qrzf).setOnClickListener(this);

        ll_one = findViewById(R.id.ll_one);
        ll_tow = findViewById(R.id.ll_tow);
        ll_three = findViewById(R.id.ll_three);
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
            case R.id.tv_qrzf:
                // Sends the current tier as text, e.g. "2" after the second card was tapped; with
                // no tap yet, mark is still 1.
                SmsRechargeByWeChat(mark + "");
                break;
            // Each tier case restyles all three cards, not just the tapped one, so exactly one
            // card stays highlighted whatever was selected before.
            case R.id.ll_one:
                ll_one.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_three.setBackground(getResources().getDrawable(R.drawable.shape_white));
                tv_level1.setTextColor(Color.parseColor("#ffffff"));
                tv_level2.setTextColor(Color.parseColor("#333333"));
                tv_level3.setTextColor(Color.parseColor("#333333"));

                tv_price1.setTextColor(Color.parseColor("#ffffff"));
                tv_price2.setTextColor(Color.parseColor("#333333"));
                tv_price3.setTextColor(Color.parseColor("#333333"));

                tv_yuanjia1.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia2.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia3.setTextColor(Color.parseColor("#333333"));

                tv_yuan1.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan2.setTextColor(Color.parseColor("#333333"));
                tv_yuan3.setTextColor(Color.parseColor("#333333"));
                // Tier 1 pairs with ¥ 90, tier 2 with ¥ 240 and tier 3 with ¥ 350; only mark is
                // sent to the server, and the price text is for display.
                mark = 1;
                tvMoney.setText("¥ 90");
                break;
            case R.id.ll_tow:
                ll_one.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                ll_three.setBackground(getResources().getDrawable(R.drawable.shape_white));

                tv_level1.setTextColor(Color.parseColor("#333333"));
                tv_level2.setTextColor(Color.parseColor("#ffffff"));
                tv_level3.setTextColor(Color.parseColor("#333333"));

                tv_price1.setTextColor(Color.parseColor("#333333"));
                tv_price2.setTextColor(Color.parseColor("#ffffff"));
                tv_price3.setTextColor(Color.parseColor("#333333"));

                tv_yuanjia1.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia2.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia3.setTextColor(Color.parseColor("#333333"));

                tv_yuan1.setTextColor(Color.parseColor("#333333"));
                tv_yuan2.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan3.setTextColor(Color.parseColor("#333333"));
                mark = 2;
                tvMoney.setText("¥ 240");
                break;
            case R.id.ll_three:
                ll_one.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_three.setBackground(getResources().getDrawable(R.drawable.tc_bj));

                tv_level1.setTextColor(Color.parseColor("#333333"));
                tv_level2.setTextColor(Color.parseColor("#333333"));
                tv_level3.setTextColor(Color.parseColor("#ffffff"));

                tv_price1.setTextColor(Color.parseColor("#333333"));
                tv_price2.setTextColor(Color.parseColor("#333333"));
                tv_price3.setTextColor(Color.parseColor("#ffffff"));

                tv_yuanjia1.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia2.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia3.setTextColor(Color.parseColor("#ffffff"));

                tv_yuan1.setTextColor(Color.parseColor("#333333"));
                tv_yuan2.setTextColor(Color.parseColor("#333333"));
                tv_yuan3.setTextColor(Color.parseColor("#ffffff"));
                mark = 3;
                tvMoney.setText("¥ 350");
                break;
        }
    }
    /**
     * Selected tier, 1 to 3, set by the card taps and read by the confirm button; it starts at 1,
     * the first card.
     */
    int mark = 1;

    /**
     * Starts a WeChat payment for the given tier: shows the overlay, posts session_id and mark to
     * Config.SmsRechargeByWeChat and handles the reply asynchronously.
     */
    private void SmsRechargeByWeChat(String mark) {
        llLoadingView.setVisibility(View.VISIBLE);
        // A new client is built for each payment request and stored in mOkHttpClient.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("mark", mark);
        final Request request = new Request.Builder()
                .url(Config.SmsRechargeByWeChat)
                .post(formBody.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        // Builds one encoded "name = value" line per form field, then drops the final newline;
        // this form always has two fields, so there is always a newline to remove.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    sb.append(body.encodedName(i) + " = " + body.encodedValue(i) + "\n");
                }
                sb.delete(sb.length() - 1, sb.length());
            }
        }

        // OkHttp invokes these callbacks on a worker thread, so the view changes below go through
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is logged under the tag wangshu.
                Log.i("wangshu", e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so its text is kept in responseText for both
                // logging and parsing.
                final String responseText = response.body().string();
                JsonFormat.i("PayByTenpay", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    // optString returns an empty string when resultCode is missing, so the equals
                    // tests still run; a 06 code opens a dialog saying the account was logged in
                    // on another device.
                    if (json.optString("resultCode") != null & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TipDialog dialog = new TipDialog(SmsRechargeActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int id = view.getId();
                                        // Only dialog_btn_sure acts, opening the login screen with
                                        // a fade-in animation.
                                        if (id == R.id.dialog_btn_sure) {
                                            startActivity(new Intent(SmsRechargeActivity.this, LoginActivity.class));
                                            overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                        }
                                    }
                                });
                                dialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                dialog.setBtnSure("确定");
                                dialog.setBtnCancel("取消");
                                dialog.show();
                                dialog.setBtnOnlySure(View.VISIBLE);
                            }
                        });
                    } else if ((json.optString("resultCode") != null) && json.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This tests the whole serialized reply for the substring data, so
                                // a data key anywhere, or that word inside any value, selects the
                                // payment path.
                                if (json.toString().contains("data")) {
                                    llLoadingView.setVisibility(View.GONE);
                                    // If the WeChat app is not installed, the user is asked to
                                    // install it and no request is sent.
                                    if (!isWxInstall(SmsRechargeActivity.this)) {
                                        showToast("请先安装微信");
                                    } else {
                                        try {
                                            // Every PayReq field is copied from the data object's
                                            // keys appid, noncestr, packageValue, partnerid,
                                            // prepayid, timestamp and sign.
                                            PayReq req = new PayReq();
                                            req.appId = json.optJSONObject("data").optString("appid");
                                            req.nonceStr = json.optJSONObject("data").optString("noncestr");
                                            req.packageValue = json.optJSONObject("data").optString("packageValue");
                                            req.partnerId = json.optJSONObject("data").optString("partnerid");
                                            req.prepayId = json.optJSONObject("data").optString("prepayid");
                                            req.timeStamp = json.optJSONObject("data").optString("timestamp");
                                            req.sign = json.optJSONObject("data").optString("sign");
                                            // Hands the filled request to WeChat through the
                                            // registered api.
                                            api.sendReq(req);
                                        } catch (Exception e) {
                                            // If data is not a JSON object, optJSONObject returns
                                            // null, the field reads throw, and this catch shows
                                            // the same install prompt.
                                            showToast("请先安装微信");
                                        }
                                    }
                                }else {
                                    // A 01 reply without data is taken as a completed purchase:
                                    // success toast, overlay hidden and the activity closed.
                                    showToast("购买成功");
                                    llLoadingView.setVisibility(View.GONE);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Any other code shows the server's message text and hides the overlay.
                        showToast(json.optString("message"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断微信是否安装
     *
     * @param context
     */
    private boolean isWxInstall(Context context) {
        // com.tencent.mm is the WeChat app's package name.
        return isInstallApp(context, "com.tencent.mm");
    }

    /**
     * 判断手机是否安装某个App
     *
     * @param context
     * @param packageName 包名或某APP的Android包
     */
    public boolean isInstallApp(Context context, String packageName) {
        //检查是否传入包名为空
        if (TextUtils.isEmpty(packageName)) return false;

        // Stays null unless the package manager finds the package.
        PackageInfo info = null;
        PackageManager manager = context.getPackageManager();

        //获取指定包名的安装信息
        try {
            // getPackageInfo throws when the package is not installed; the catch swallows that, so
            // info remains null.
            info = manager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True exactly when package info was found, e.g. false for a name with no installed app.
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }
}
