/*
 * Shows customer-service contact details and lets the user dial the service number or copy the
 * WeChat ID. onCreate sets the title, wires the back, call and copy views, and starts ContactInfo.
 * ContactInfo posts the session ID, and on a "01" result it fills the two text views and the
 * wechat and service_tel fields on the UI thread. The call button goes through the CALL_PHONE
 * permission flow before callPhone starts an ACTION_CALL intent. A "06" or "03" result opens the
 * login screen and closes this one.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    /**
     * Request code passed to requestPermissions in getPermissions.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * wechat holds the WeChat ID and service_tel the phone number. Both stay empty until a "01"
     * response fills them.
     */
    String wechat = "";
    String service_tel = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("联系客服");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.ll_copy).setOnClickListener(this);
        ContactInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this,false);
    }
    /**
     * Runtime permissions exist only from API 23 (M), so older devices skip this block. CALL_PHONE
     * is added only when it is not already granted, and nothing is requested when the list stays
     * empty.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }

        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_call:
                // The Hawk flag is written under this same key on denial. Once it is set and the
                // permission is still missing, only the app's dialog appears and the system prompt
                // is not shown again. Otherwise PermissionUtils asks, and dials after a grant.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                        &&Hawk.get("android.permission.CALL_PHONE",false)) {
                    PermissionHelper.showPermissionDialog(this, "拨号");
                } else {
                    PermissionUtils.permission(Manifest.permission.CALL_PHONE)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    // service_tel is still empty until ContactInfo receives a 01
                                    // result, and in that case the tel: URI carries no number.
                                    callPhone(service_tel);
                                }

                                @Override
                                public void onDenied() {
                                    Hawk.put("android.permission.CALL_PHONE",true);
                                }
                            })
                            .request();
                }
                break;
            case R.id.ll_copy:
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the WeChat ID held in wechat, not the phone number.
                clip.setPrimaryClip(ClipData.newPlainText("mail and password", wechat));
                showToast("已复制至剪贴板");
                break;
        }
    }

    public void callPhone(String phone_num) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Example: a phone_num of 12345 gives the URI tel:12345. ACTION_CALL dials at once instead
        // of opening the dialer, which is why CALL_PHONE must be held.
        Uri data = Uri.parse("tel:" + phone_num);
        intent.setData(data);
        startActivity(intent);
    }

    private void ContactInfo() {
        mOkHttpClient = new OkHttpClient();
        final FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        final Request request = new Request.Builder().url(Config.ContactInfo).post(formBodyBuilder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("okhttp_log", e.toString());
                showToast("网络错误");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                JsonFormat.i("ContactInfo",JsonFormat.format(result));
                try {
                    final JSONObject js = new JSONObject(result);
                    // Both 06 and 03 are treated as a lost login: the login screen opens and this
                    // screen finishes.
                    if (js.optString("resultCode")!= null &(js.optString("resultCode").equals("06")||js.optString("resultCode").equals("03"))) {
                        startActivity(new Intent(CustomerServiceActivity.this, LoginActivity.class));
                        finish();
                    }else if(js.optString("resultCode").equals("01")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fields are assigned inside the UI-thread runnable, the same
                                // thread on which onClick later reads them for calling and
                                // copying.
                                service_tel = js.optJSONObject("data").optString("service_tel");
                                ((TextView) findViewById(R.id.tv_tel)).setText("电话："+js.optJSONObject("data").optString("service_tel"));
                                ((TextView) findViewById(R.id.tv_wechat)).setText("微信："+js.optJSONObject("data").optString("wechat"));
                                wechat = js.optJSONObject("data").optString("wechat");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
