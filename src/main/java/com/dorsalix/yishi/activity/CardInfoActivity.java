/*
 * Edits the user's card. When a "card_style" extra is present, the fields are prefilled from the
 * intent. The style radio buttons are built from the server list, and tapping the logo or the
 * portrait picks an image and uploads it. The upload stores the returned URL in company_logo or
 * image, and EditCardInfo later sends those URLs along with the text fields and the checked style.
 * On success it broadcasts "refresh" and closes.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.GlideLoadUtils;
import com.dorsalix.yishi.utils.UploadUtil;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑名片：MyCardActivity 带 11 个名片字段进来（还没有名片时什么都不带）。
 * 模板风格来自 GetCardStyle，logo 和头像选图后上传；EditCardInfo 成功后发 "refresh"。
 */
public class CardInfoActivity extends BaseActivity implements View.OnClickListener {
    EditText etName, etPhone, etCompany, etDepart, etPosition, etWechatNo, etMail, etCompanyAddress;
    ImageView ivLogo, ivImage;
    RadioGroup rgStyle;
    /**
     * Defaults for a new card: style "0" and empty URLs, so an image that is never picked is sent
     * as an empty string.
     */
    String card_style = "0";
    String company_logo = "";
    String image = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etCompany = findViewById(R.id.et_company);
        etDepart = findViewById(R.id.et_depart);
        etPosition = findViewById(R.id.et_position);
        etWechatNo = findViewById(R.id.et_wechat_no);
        etMail = findViewById(R.id.et_mail);
        etCompanyAddress = findViewById(R.id.et_company_address);
        ivLogo = findViewById(R.id.iv_logo);
        ivImage = findViewById(R.id.iv_image);
        rgStyle = findViewById(R.id.rg_style);
        // Only the presence of card_style is tested; its presence is taken to mean the whole set
        // of card extras was passed.
        if (getIntent().hasExtra("card_style")) {
            card_style = getIntent().getStringExtra("card_style");
            company_logo = getIntent().getStringExtra("company_logo");
            image = getIntent().getStringExtra("image");
            etName.setText(getIntent().getStringExtra("name"));
            etPhone.setText(getIntent().getStringExtra("phone"));
            etCompany.setText(getIntent().getStringExtra("company"));
            etDepart.setText(getIntent().getStringExtra("depart"));
            etPosition.setText(getIntent().getStringExtra("position"));
            etWechatNo.setText(getIntent().getStringExtra("wechat_no"));
            etMail.setText(getIntent().getStringExtra("mail"));
            etCompanyAddress.setText(getIntent().getStringExtra("company_address"));
            GlideLoadUtils.getInstance().glideLoad(this, company_logo, ivLogo);
            GlideLoadUtils.getInstance().glideLoad(this, image, ivImage);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        // Called after the extras are read, so card_style already holds the passed style when the
        // buttons are created and one of them is checked.
        GetCardStyle();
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
            case R.id.iv_logo:
                // Request code 1 is for the logo and 2 for the portrait; onActivityResult and its
                // UI runnable route on these codes.
                MediaPicker.create(this).setMaxPickNum(1).setMediaType(1).forResult(1);
                break;
            case R.id.iv_image:
                MediaPicker.create(this).setMaxPickNum(1).setMediaType(1).forResult(2);
                break;
            case R.id.tv_right:
                // -1 means no button is checked; if no styles have loaded, the form can't be sent.
                if (rgStyle.getCheckedRadioButtonId() == -1) {
                    showToast("请选择名片模板");
                    return;
                }
                EditCardInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or missing data is ignored.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK && data != null) {
            List<MediaEntity> list = MediaPicker.obtainMediaResults(data);
            if (list.size() > 0) {
                final File file = new File(list.get(0).getPath());
                // The upload runs off the main thread. requestCode is final so the inner runnable
                // can choose which URL field and image view to update.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only JSONException is caught; the URL is read from data.file_url of
                            // the upload reply.
                            JSONObject json = new JSONObject(UploadUtil.uploadPicFile(CardInfoActivity.this, file, Config.Upload));
                            final String url = json.optJSONObject("data").optString("file_url");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestCode == 1) {
                                        company_logo = url;
                                        GlideLoadUtils.getInstance().glideLoad(CardInfoActivity.this, url, ivLogo);
                                    } else {
                                        image = url;
                                        GlideLoadUtils.getInstance().glideLoad(CardInfoActivity.this, url, ivImage);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 模板风格列表：每个风格一个单选按钮，按钮 id 就是 card_style。
     */
    private void GetCardStyle() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", "1");
        post(Config.GetCardStyle, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                // A missing data array adds no buttons, and the loop bound is checked before each
                // item is read.
                for (int i = 0; data != null && i < data.length(); i++) {
                    RadioButton radioButton = new RadioButton(CardInfoActivity.this);
                    // Example: style 3 gets id 3, and EditCardInfo later sends it back as "3".
                    radioButton.setId(data.optJSONObject(i).optInt("card_style"));
                    radioButton.setText(data.optJSONObject(i).optString("name"));
                    // A button is checked only when its card_style, read as a string, equals the
                    // current card_style exactly.
                    radioButton.setChecked(card_style.equals(data.optJSONObject(i).optString("card_style")));
                    rgStyle.addView(radioButton);
                }
            }
        });
    }

    /**
     * Sends every field, with the checked button id turned back into a string, for example 3 + ""
     * gives "3".
     */
    private void EditCardInfo() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("card_style", rgStyle.getCheckedRadioButtonId() + "");
        builder.add("name", etName.getText().toString());
        builder.add("phone", etPhone.getText().toString());
        builder.add("company", etCompany.getText().toString());
        builder.add("company_logo", company_logo);
        builder.add("depart", etDepart.getText().toString());
        builder.add("position", etPosition.getText().toString());
        builder.add("wechat_no", etWechatNo.getText().toString());
        builder.add("mail", etMail.getText().toString());
        builder.add("company_address", etCompanyAddress.getText().toString());
        builder.add("image", image);
        post(Config.EditCardInfo, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                showToast2(json.optString("message"));
                // Broadcasts the "refresh" action so registered receivers can reload, then closes
                // this screen.
                sendBroadcast(new Intent("refresh"));
                finish();
            }
        });
    }
}
