/*
 * Loads one enterprise record, identified by the "ID" intent extra, from Config.GetQgqyDetails and
 * fills the detail text views from the reply's "data" object. Result code "06" opens a dialog that
 * leads to LoginActivity, "01" fills the views, and any other code shows the server message. Three
 * actions work from the text already displayed: copying the unified code, calling the phone
 * number, and exporting name and phone to the device contacts. Each action is first gated on the
 * cached "is_vip" value and, for calling and export, on a runtime permission plus a Hawk flag
 * recorded after an earlier denial.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.AlertDialog;
import com.dorsalix.yishi.custom.DialogHelper;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.dao.MapInfoEntity;
import com.dorsalix.yishi.utils.ContactsUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView tvName;
    TextView tvLegalPerson;
    TextView tvRegDate;
    TextView tvCapital;


    TextView tvOpenStatus;
    TextView tvUnifiedCode;
    TextView tvArea;
    TextView tvType;
    TextView tvIndustry;
    TextView tvRegaddr;
    TextView tvScope;

    TextView tvPhone;
    TextView tvTelephone;
    TextView tvEmail;

    /**
     * Loading overlay, shown while the detail request runs and hidden by both the failure and the
     * response paths.
     */
    RelativeLayout llLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_detail);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);
        //复制
        findViewById(R.id.tv_code_copy).setOnClickListener(this);
        //一键拨号
        findViewById(R.id.tv_call).setOnClickListener(this);
        //导出通讯录
        findViewById(R.id.tv_tongxunlu).setOnClickListener(this);

        // All views are looked up before GetQgqyDetails is called, because the response handler
        // writes into them.
        tvScope = (TextView) findViewById(R.id.tv_scope);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvTelephone = (TextView) findViewById(R.id.tv_telephone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        llLoadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        ImageView ivLoading = (ImageView) findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable likeLoadingDrawable = new DouYinLoadingDrawable();
        ivLoading.setImageDrawable(likeLoadingDrawable);
        likeLoadingDrawable.start();



        tvName = (TextView) findViewById(R.id.tv_name);
        tvLegalPerson = (TextView) findViewById(R.id.tv_legalPerson);
        tvRegDate = (TextView) findViewById(R.id.tv_regDate);
        tvCapital = (TextView) findViewById(R.id.tv_capital);

        tvOpenStatus = (TextView) findViewById(R.id.tv_openStatus);
        tvCapital = (TextView) findViewById(R.id.tv_capital);
        tvUnifiedCode = (TextView) findViewById(R.id.tv_unifiedCode);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvIndustry = (TextView) findViewById(R.id.tv_industry);
        tvRegaddr = (TextView) findViewById(R.id.tv_regaddr);

        // The request starts as soon as the activity is created, using the id passed in the "ID"
        // extra.
        GetQgqyDetails(getIntent().getStringExtra("ID"));

    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this,false);
    }

    /**
     * Posts the session id and the enterprise id as a form, then applies the reply on the UI
     * thread. No action buttons are disabled while the request runs, so they act on whatever text
     * the views hold at that moment.
     */
    private void GetQgqyDetails(String id) {
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id",AppDataCache.getInstance().getSessionId());
        builder.add("id",id);
        Request request = new Request.Builder().url(Config.GetQgqyDetails).post(builder.build()).build();
        okhttp3.Call call = mOkHttpClient.newCall(request);



        // Logs the session id under the tag "RequestParams".
        JsonFormat.i("RequestParams",AppDataCache.getInstance().getSessionId());

        // Builds one "name = value" line per encoded form field, then removes the last newline.
        // With this form's two fields the result is "session_id = …\nid = …". The form is never
        // empty here, so there is always a newline to remove.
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

        // The callbacks arrive on an OkHttp background thread, so each path switches to the UI
        // thread before touching views or showing a toast.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("wangshu", e.toString());
                EnterpriseDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read on the callback thread, and only the resulting string is handed
                // to the UI-thread runnable.
                String responseStr = response.body().string();

                JsonFormat.i("GetQgqyDetails",JsonFormat.format(responseStr));
                EnterpriseDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is hidden before parsing, so it also disappears when the
                        // reply is not valid JSON.
                        llLoadingView.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(responseStr);

                            // Code "06": the dialog's sure button opens LoginActivity with the
                            // fade and bottom animations. This activity stays on the back stack.
                            if(json.optString("resultCode")!=null&json.optString("resultCode").equals("06")){//账号被挤下线了
                                TipDialog yd_dialog = new TipDialog(EnterpriseDetailActivity.this,new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                Intent intent = new Intent(EnterpriseDetailActivity.this,LoginActivity.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;
                                        }
                                    }
                                });
                                yd_dialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                yd_dialog.setBtnSure("确定");
                                yd_dialog.setBtnCancel("取消");
                                yd_dialog.show();
                                // setBtnOnlySure is called after show.
                                yd_dialog.setBtnOnlySure(View.VISIBLE);
                            }else if(json.optString("resultCode")!=null&json.optString("resultCode").equals("01")){//请求成功
                                tvName.setText(json.optJSONObject("data").optString("entName"));
                                tvLegalPerson.setText(json.optJSONObject("data").optString("legalPerson"));
                                // The registration-date view is filled from the annualDate key.
                                tvRegDate.setText(json.optJSONObject("data").optString("annualDate"));
                                tvOpenStatus.setText(json.optJSONObject("data").optString("openStatus"));
                                tvCapital.setText(json.optJSONObject("data").optString("regCapital"));
                                tvUnifiedCode.setText(json.optJSONObject("data").optString("unifiedCode"));
                                tvArea.setText(json.optJSONObject("data").optString("district"));
                                tvType.setText(json.optJSONObject("data").optString("entType"));
                                tvIndustry.setText(json.optJSONObject("data").optString("industry"));
                                tvRegaddr.setText(json.optJSONObject("data").optString("regAddr"));
                                tvScope.setText(json.optJSONObject("data").optString("scope"));

                                tvPhone.setText(json.optJSONObject("data").optString("phone"));
                                tvTelephone.setText(json.optJSONObject("data").optString("telephone"));
                                tvEmail.setText(json.optJSONObject("data").optString("email"));


                            }else{
                                // Any other result code only shows the server's message, and the
                                // views keep their layout text.
                                showToast(json.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            //复制
            case R.id.tv_code_copy:
                // An "is_vip" value of "0" shows an upgrade dialog whose OK button opens
                // BuyMemberActivity. Any other value allows the copy.
                if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                    DialogHelper.showOkDialog(EnterpriseDetailActivity.this,"温馨提示","权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            Intent intent = new Intent(EnterpriseDetailActivity.this,BuyMemberActivity.class);
                            startActivity(intent);
                        }
                    });
                }else{
                    // The copied text is whatever the unified-code view shows, so copying before
                    // the reply arrives copies the layout's text.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("mail and password", tvUnifiedCode.getText().toString()));
                    showToast("已复制至剪贴板");
                }
                break;
            //一键拨号
            case R.id.tv_call:
                if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                    DialogHelper.showOkDialog(EnterpriseDetailActivity.this,"温馨提示","权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            Intent intent = new Intent(EnterpriseDetailActivity.this,BuyMemberActivity.class);
                            startActivity(intent);
                        }
                    });
                }else{

                    // The explanation dialog appears only when the permission is not granted and
                    // the Hawk flag was set by an earlier denial at onDenied below. On first use
                    // the flag defaults to false, so the permission is requested through
                    // PermissionUtils instead.
                    if (ContextCompat.checkSelfPermission(EnterpriseDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission.CALL_PHONE, false).booleanValue()) {
                        PermissionHelper.showPermissionDialog(EnterpriseDetailActivity.this, "拨号");
                        return;
                    }
                    PermissionUtils.permission(Manifest.permission.CALL_PHONE)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    // ACTION_CALL places the call directly to the number currently
                                    // shown in tvPhone, which is why CALL_PHONE must be granted
                                    // first.
                                    Uri data = Uri.parse("tel:" + tvPhone.getText().toString());
                                    intent.setData(data);
                                    startActivity(intent);
                                }

                                @Override
                                public void onDenied() {
                                    // Records the denial, so the next tap shows the permission
                                    // dialog instead of requesting again.
                                    Hawk.put(Manifest.permission.CALL_PHONE, true);
                                }
                            }).request();
                }
                break;
            //导出通讯录
            case R.id.tv_tongxunlu:
                if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                    DialogHelper.showOkDialog(EnterpriseDetailActivity.this,"温馨提示","权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            Intent intent = new Intent(EnterpriseDetailActivity.this,BuyMemberActivity.class);
                            startActivity(intent);
                        }
                    });
                }else{

                    // Same gating as dialing. The contacts permission group name serves as both
                    // the requested permission and the Hawk key; the check reads its write
                    // permission.
                    if (ContextCompat.checkSelfPermission(EnterpriseDetailActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false).booleanValue()) {
                        PermissionHelper.showPermissionDialog(EnterpriseDetailActivity.this, "通讯录");
                        return;
                    }
                    PermissionUtils.permission(Manifest.permission_group.CONTACTS)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    // The export list holds a single entry built from the
                                    // displayed name and phone.
                                    final ArrayList<MapInfoEntity> exportData = new ArrayList<>();
                                    exportData.clear();
                                    MapInfoEntity mapInfoEntity = new MapInfoEntity();
                                    mapInfoEntity.setStoreName(tvName.getText().toString());
                                    mapInfoEntity.setPhone(tvPhone.getText().toString());
                                    exportData.add(mapInfoEntity);
                                    // The contacts are inserted on a separate thread, away from
                                    // the UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContactsUtil.Companion.batchAddContact(EnterpriseDetailActivity.this,exportData);
                                        }
                                    }).start();
                                    // The success toast is scheduled 100 ms after the insert
                                    // thread starts and does not wait for that thread to finish.
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    llLoadingView.setVisibility(View.GONE);
                                                    showToast("成功导出通讯录");
                                                }
                                            });
                                        }
                                    };
                                    Timer timer = new Timer();
                                    timer.schedule(task, 100);
                                }

                                @Override
                                public void onDenied() {
                                    // Records the contacts denial under the permission group key,
                                    // which the check above reads.
                                    Hawk.put(Manifest.permission_group.CONTACTS, true);
                                }
                            }).request();
                }
                break;
        }
    }
}
