/*
 * Composes and sends an SMS to a list of phone numbers. Numbers start from the "contacts" extra
 * and can be extended from ContactListActivity. The text comes from TextTemplateActivity, and both
 * pickers report back through onActivityResult. Sending is two chained requests: first the
 * blacklist lookup, whose matches are removed from phones, then SendSms with the remaining numbers
 * and the text. The experience button only needs the text.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送短信：号码来自客源详情（extra "contacts"）或通讯录（ContactListActivity），内容来自短信模版
 * （TextTemplateActivity）。发送前先过滤黑名单号码（GetPhoneBlacklist），再 SendSms；体验短信发给自己。
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell which picker is answering.
     */
    private static final int REQUEST_CONTACT = 1;
    private static final int REQUEST_TEMPLATE = 2;
    /**
     * The single mutable number list; display, picker merging, blacklist filtering and form
     * building all read or change it in place.
     */
    ArrayList<String> phones;
    /**
     * Empty until a template is chosen; both send paths check its length before posting.
     */
    String content = "";
    TextView tvCount;
    TextView tvPhones;
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        tvCount = findViewById(R.id.tv_count);
        tvPhones = findViewById(R.id.tv_phones);
        tvContent = findViewById(R.id.tv_content);
        phones = getIntent().getStringArrayListExtra("contacts");
        if (phones == null) {
            phones = new ArrayList<>();
        }
        showPhones();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_contacts).setOnClickListener(this);
        findViewById(R.id.tv_template).setOnClickListener(this);
        findViewById(R.id.tv_experience).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void showPhones() {
        tvCount.setText("已选择" + phones.size() + "人");
        tvPhones.setText(TextUtils.join(",", phones));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_contacts:
                // 已有的号码不再列出
                startActivityForResult(new Intent(this, ContactListActivity.class).putExtra("phone", TextUtils.join(",", phones)), REQUEST_CONTACT);
                break;
            case R.id.tv_template:
                startActivityForResult(new Intent(this, TextTemplateActivity.class), REQUEST_TEMPLATE);
                break;
            case R.id.tv_experience:
                // The experience message needs only text, so it can be sent with no numbers
                // selected.
                if (content.length() == 0) {
                    showToast("请选择短信模版");
                    return;
                }
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                builder.add("content", content);
                post(Config.SendExperienceSms, builder, true, new OnSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        showToast(json.optString("message"));
                    }
                });
                break;
            case R.id.tv_send:
                // Both checks happen before any request, so the blacklist lookup never runs
                // without numbers and text.
                if (phones.size() == 0) {
                    showToast("请选择联系人");
                    return;
                }
                if (content.length() == 0) {
                    showToast("请选择短信模版");
                    return;
                }
                post(Config.GetPhoneBlacklist, phonesForm(), true, new OnSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // 黑名单里的号码去掉后发送，发送成功后关闭页面
                        JSONArray array = json.optJSONArray("data");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // removeAll with a singleton removes every copy of a number, for
                            // example [a, b, a] with a blacklisted becomes [b].
                            phones.removeAll(Collections.singleton(array.optJSONObject(i).optString("phone")));
                        }
                        // Refreshes the count and list so the user sees which numbers were
                        // filtered out.
                        showPhones();
                        if (phones.size() == 0) {
                            showToast("号码已全部被过滤");
                            return;
                        }
                        // A new form is built after filtering, so SendSms gets only the numbers
                        // that remain, not the set sent to the blacklist lookup.
                        FormBody.Builder builder = phonesForm();
                        builder.add("content", content);
                        post(Config.SendSms, builder, true, new OnSuccess() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                showToast(json.optString("message"));
                                // The page closes only after SendSms succeeds; a failure keeps it
                                // open with the filtered list.
                                finish();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no Intent, leaves the numbers and text
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTACT) {
            // The picker returns a comma-joined string; its parts are appended after the existing
            // numbers, for example "1,2" adds two entries.
            phones.addAll(Arrays.asList(data.getStringExtra("phone").split(",")));
            showPhones();
        } else if (requestCode == REQUEST_TEMPLATE) {
            // Replaces any previous text; the template picker returns it under the key "string".
            content = data.getStringExtra("string");
            tvContent.setText(content);
        }
    }

    /**
     * Joins numbers with commas, so ["111","222"] is sent as phones="111,222".
     */
    private FormBody.Builder phonesForm() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("phones", TextUtils.join(",", phones));
        return builder;
    }
}
