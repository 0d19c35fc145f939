/*
 * Fetches the user's card data from the server and shows it in one of eight prebuilt card layouts,
 * and lets the user either save the visible layout as an image or open CardInfoActivity with the
 * current values. onCreate binds every view, applies one typeface, registers a receiver for the
 * "refresh" action and starts the first fetch through GetCardInfo. GetCardInfo posts the cached
 * session id, then parses the reply on the UI thread and writes the same values into all eight
 * view sets. It keeps only the layout chosen by card_style visible. The fields card_style,
 * company_logo and image hold the last reply so that onClick can use them later.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.utils.FileUtils;
import com.dorsalix.yishi.utils.GlideLoadUtils;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.hawk.Hawk;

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
 * Serves as the click listener for the back, save and right-hand buttons, which are the three
 * views wired in onCreate; onClick tells them apart by view id.
 */
public class MyCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root containers of the eight card layouts. GetCardInfo hides all of them and then shows at
     * most one, and the save branch of onClick captures that same one as a bitmap.
     */
    RelativeLayout rlJjb, rlQxb, rlSwb, rlDqb, rlKab, rlZsb, rlHjb, rlJyb;
    /**
     * Logo views, one per numbered view set; each receives the company_logo URL from the reply.
     */
    RoundedImageView ivLogo1, ivLogo2, ivLogo3, ivLogo6, ivLogo7, ivLogo8,ivLogo4,ivLogo5;
    /**
     * Portrait views, one per numbered view set; each receives the image URL from the reply.
     */
    ImageView ivHeadview1, ivHeadview2, ivHeadview3, ivHeadview6, ivHeadview7, ivHeadview8,ivHeadview4,ivHeadview5;
    /**
     * Text fields of view set 1. Every set from 1 to 8 gets identical text, so onClick reads set 1
     * to get the current values whichever layout is on screen.
     */
    TextView tvCompany1, tvCompanyAddress1, tvDepart1, tvMail1, tvName1, tvPhone1, tvPosition1, tvWechatNo1;
    TextView tvCompany2, tvCompanyAddress2, tvDepart2, tvMail2, tvName2, tvPhone2, tvPosition2, tvWechatNo2;
    TextView tvCompany3, tvCompanyAddress3, tvDepart3, tvMail3, tvName3, tvPhone3, tvPosition3, tvWechatNo3;
    TextView tvCompany4, tvCompanyAddress4, tvDepart4, tvMail4, tvName4, tvPhone4, tvPosition4, tvWechatNo4;
    TextView tvCompany5, tvCompanyAddress5, tvDepart5, tvMail5, tvName5, tvPhone5, tvPosition5, tvWechatNo5;
    TextView tvCompany6, tvCompanyAddress6, tvDepart6, tvMail6, tvName6, tvPhone6, tvPosition6, tvWechatNo6;
    TextView tvCompany7, tvCompanyAddress7, tvDepart7, tvMail7, tvName7, tvPhone7, tvPosition7, tvWechatNo7;
    TextView tvCompany8, tvCompanyAddress8, tvDepart8, tvMail8, tvName8, tvPhone8, tvPosition8, tvWechatNo8;
    /**
     * Layout selector from the last successful reply: 1..8 each pick one layout, and any other
     * value, including this default of 0 before the first reply, leaves all eight hidden.
     */
    int card_style = 0;
    /**
     * Logo URL from the last reply, kept so the right-hand button can pass it on; it stays empty
     * until a reply that contains a name arrives.
     */
    String company_logo = "" ;
    /**
     * Portrait URL from the last reply, kept for the same hand-off as company_logo and also empty
     * until then.
     */
    String image = "" ;

    /**
     * Reloads the card whenever an intent with the "refresh" action reaches this activity, so
     * changes made elsewhere show up without reopening the screen.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action string is checked; the receiver is registered with a filter for that
            // single action in onCreate.
            if (intent.getAction().equals("refresh")) {
                GetCardInfo();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate. The two calls form a pair tied to this
        // activity's lifetime, so moving either one means moving the other.
        super.onDestroy();
        unregisterReceiver(receiver1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflate the layout before any findViewById call below, because those lookups need the
        // content view in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);

        // The receiver is registered before the first fetch so that a refresh broadcast arriving
        // while the first request is in flight still triggers a reload.
        IntentFilter filter = new IntentFilter("refresh");
        registerReceiver(receiver1, filter);

        // All three clickable views are routed to this activity's onClick, which picks the branch
        // by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_bcmp).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);

        // Cache the eight layout roots. GetCardInfo toggles their visibility and onClick
        // screenshots one of them, which is why they live in fields rather than locals.
        rlQxb = (RelativeLayout) findViewById(R.id.rl_qxb);
        rlSwb = (RelativeLayout) findViewById(R.id.rl_swb);
        rlJjb = (RelativeLayout) findViewById(R.id.rl_jjb);
        rlKab = (RelativeLayout) findViewById(R.id.rl_kab);
        rlDqb = (RelativeLayout) findViewById(R.id.rl_dqb);
        rlZsb = (RelativeLayout) findViewById(R.id.rl_zsb);
        rlJyb = (RelativeLayout) findViewById(R.id.rl_jyb);
        rlHjb = (RelativeLayout) findViewById(R.id.rl_hjb);


        // Each of the eight blocks below binds one numbered view set by its resource ids. The
        // numbers on the fields match the numbers in the ids, and GetCardInfo relies on that match
        // when it fills the sets.
        ivLogo8 = (RoundedImageView) findViewById(R.id.iv_logo_8);
        ivHeadview8 = (ImageView) findViewById(R.id.iv_headview8);
        tvCompany8 = (TextView) findViewById(R.id.tv_company_8);
        tvName8 = (TextView) findViewById(R.id.tv_name_8);
        tvDepart8 = (TextView) findViewById(R.id.tv_depart_8);
        tvPosition8 = (TextView) findViewById(R.id.tv_position_8);
        tvPhone8 = (TextView) findViewById(R.id.tv_phone_8);
        tvWechatNo8 = (TextView) findViewById(R.id.tv_wechat_no_8);
        tvMail8 = (TextView) findViewById(R.id.tv_mail_8);
        tvCompanyAddress8 = (TextView) findViewById(R.id.tv_company_address_8);

        ivLogo7 = (RoundedImageView) findViewById(R.id.iv_logo_7);
        ivHeadview7 = (ImageView) findViewById(R.id.iv_headview7);
        tvCompany7 = (TextView) findViewById(R.id.tv_company_7);
        tvName7 = (TextView) findViewById(R.id.tv_name_7);
        tvDepart7 = (TextView) findViewById(R.id.tv_depart_7);
        tvPosition7 = (TextView) findViewById(R.id.tv_position_7);
        tvPhone7 = (TextView) findViewById(R.id.tv_phone_7);
        tvWechatNo7 = (TextView) findViewById(R.id.tv_wechat_no_7);
        tvMail7 = (TextView) findViewById(R.id.tv_mail_7);
        tvCompanyAddress7 = (TextView) findViewById(R.id.tv_company_address_7);

        ivLogo6 = (RoundedImageView) findViewById(R.id.iv_logo_6);
        ivHeadview6 = (ImageView) findViewById(R.id.iv_headview6);
        tvCompany6 = (TextView) findViewById(R.id.tv_company_6);
        tvName6 = (TextView) findViewById(R.id.tv_name_6);
        tvDepart6 = (TextView) findViewById(R.id.tv_depart_6);
        tvPosition6 = (TextView) findViewById(R.id.tv_position_6);
        tvPhone6 = (TextView) findViewById(R.id.tv_phone_6);
        tvWechatNo6 = (TextView) findViewById(R.id.tv_wechat_no_6);
        tvMail6 = (TextView) findViewById(R.id.tv_mail_6);
        tvCompanyAddress6 = (TextView) findViewById(R.id.tv_company_address_6);

        ivLogo3 = (RoundedImageView) findViewById(R.id.iv_logo_3);
        ivHeadview3 = (ImageView) findViewById(R.id.iv_headview3);
        tvCompany3 = (TextView) findViewById(R.id.tv_company_3);
        tvName3 = (TextView) findViewById(R.id.tv_name_3);
        tvDepart3 = (TextView) findViewById(R.id.tv_depart_3);
        tvPosition3 = (TextView) findViewById(R.id.tv_position_3);
        tvPhone3 = (TextView) findViewById(R.id.tv_phone_3);
        tvWechatNo3 = (TextView) findViewById(R.id.tv_wechat_no_3);
        tvMail3 = (TextView) findViewById(R.id.tv_mail_3);
        tvCompanyAddress3 = (TextView) findViewById(R.id.tv_company_address_3);

        ivLogo1 = (RoundedImageView) findViewById(R.id.iv_logo_1);
        ivHeadview1 = (ImageView) findViewById(R.id.iv_headview1);
        tvCompany1 = (TextView) findViewById(R.id.tv_company_1);
        tvName1 = (TextView) findViewById(R.id.tv_name_1);
        tvDepart1 = (TextView) findViewById(R.id.tv_depart_1);
        tvPosition1 = (TextView) findViewById(R.id.tv_position_1);
        tvPhone1 = (TextView) findViewById(R.id.tv_phone_1);
        tvWechatNo1 = (TextView) findViewById(R.id.tv_wechat_no_1);
        tvMail1 = (TextView) findViewById(R.id.tv_mail_1);
        tvCompanyAddress1 = (TextView) findViewById(R.id.tv_company_address_1);

        ivLogo2 = (RoundedImageView) findViewById(R.id.iv_logo_2);
        ivHeadview2 = (ImageView) findViewById(R.id.iv_headview2);
        tvCompany2 = (TextView) findViewById(R.id.tv_company_2);
        tvName2 = (TextView) findViewById(R.id.tv_name_2);
        tvDepart2 = (TextView) findViewById(R.id.tv_depart_2);
        tvPosition2 = (TextView) findViewById(R.id.tv_position_2);
        tvPhone2 = (TextView) findViewById(R.id.tv_phone_2);
        tvWechatNo2 = (TextView) findViewById(R.id.tv_wechat_no_2);
        tvMail2 = (TextView) findViewById(R.id.tv_mail_2);
        tvCompanyAddress2 = (TextView) findViewById(R.id.tv_company_address_2);


        ivLogo4 = (RoundedImageView) findViewById(R.id.iv_logo_4);
        ivHeadview4 = (ImageView) findViewById(R.id.iv_headview4);
        tvCompany4 = (TextView) findViewById(R.id.tv_company_4);
        tvName4 = (TextView) findViewById(R.id.tv_name_4);
        tvDepart4 = (TextView) findViewById(R.id.tv_depart_4);
        tvPosition4 = (TextView) findViewById(R.id.tv_position_4);
        tvPhone4 = (TextView) findViewById(R.id.tv_phone_4);
        tvWechatNo4 = (TextView) findViewById(R.id.tv_wechat_no_4);
        tvMail4 = (TextView) findViewById(R.id.tv_mail_4);
        tvCompanyAddress4 = (TextView) findViewById(R.id.tv_company_address_4);

        ivLogo5 = (RoundedImageView) findViewById(R.id.iv_logo_5);
        ivHeadview5 = (ImageView) findViewById(R.id.iv_headview5);
        tvCompany5 = (TextView) findViewById(R.id.tv_company_5);
        tvName5 = (TextView) findViewById(R.id.tv_name_5);
        tvDepart5 = (TextView) findViewById(R.id.tv_depart_5);
        tvPosition5 = (TextView) findViewById(R.id.tv_position_5);
        tvPhone5 = (TextView) findViewById(R.id.tv_phone_5);
        tvWechatNo5 = (TextView) findViewById(R.id.tv_wechat_no_5);
        tvMail5 = (TextView) findViewById(R.id.tv_mail_5);
        tvCompanyAddress5 = (TextView) findViewById(R.id.tv_company_address_5);



        // The same typeface from MyJavaUtils is applied to every text field of all eight sets, so
        // each layout renders text in one face. getTypeface is called again for each view rather
        // than once and reused.
        tvName1.setTypeface(MyJavaUtils.getTypeface(this));
        tvName2.setTypeface(MyJavaUtils.getTypeface(this));
        tvName3.setTypeface(MyJavaUtils.getTypeface(this));
        tvName4.setTypeface(MyJavaUtils.getTypeface(this));
        tvName5.setTypeface(MyJavaUtils.getTypeface(this));
        tvName6.setTypeface(MyJavaUtils.getTypeface(this));
        tvName7.setTypeface(MyJavaUtils.getTypeface(this));

        tvName8.setTypeface(MyJavaUtils.getTypeface(this));

        tvDepart1.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart2.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart3.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart4.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart5.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart6.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart7.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart8.setTypeface(MyJavaUtils.getTypeface(this));

        tvPosition1.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition2.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition3.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition4.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition5.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition6.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition7.setTypeface(MyJavaUtils.getTypeface(this));
        tvPosition8.setTypeface(MyJavaUtils.getTypeface(this));

        tvDepart1.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart2.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart3.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart4.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart5.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart6.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart7.setTypeface(MyJavaUtils.getTypeface(this));
        tvDepart8.setTypeface(MyJavaUtils.getTypeface(this));


        tvPhone1.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone2.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone3.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone4.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone5.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone6.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone7.setTypeface(MyJavaUtils.getTypeface(this));
        tvPhone8.setTypeface(MyJavaUtils.getTypeface(this));

        tvWechatNo1.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo2.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo3.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo4.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo5.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo6.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo7.setTypeface(MyJavaUtils.getTypeface(this));
        tvWechatNo8.setTypeface(MyJavaUtils.getTypeface(this));

        tvMail1.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail2.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail3.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail4.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail5.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail6.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail7.setTypeface(MyJavaUtils.getTypeface(this));
        tvMail8.setTypeface(MyJavaUtils.getTypeface(this));


        tvCompanyAddress1.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress2.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress3.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress4.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress5.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress6.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress7.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompanyAddress8.setTypeface(MyJavaUtils.getTypeface(this));

        tvCompany1.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany2.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany3.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany4.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany5.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany6.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany7.setTypeface(MyJavaUtils.getTypeface(this));
        tvCompany8.setTypeface(MyJavaUtils.getTypeface(this));

        // First load of the card. Until the reply arrives, card_style is 0 and no layout is
        // visible.
        GetCardInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after super.onStart, so the status bar mode is set again each time
        // the activity returns to the foreground.
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View view) {
        // The branches below compare view ids, so any further clickable view needs both a listener
        // in onCreate and its own branch here.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_bcmp) {
            // On Android 13 (TIRAMISU) and later the check uses READ_MEDIA_IMAGES, and on older
            // versions WRITE_EXTERNAL_STORAGE. The early exit happens only when that permission is
            // missing and the Hawk flag stored under the storage group key is true. That flag is
            // set by onDenied, so after one denial later taps skip the system request and go
            // straight to the dialog.
            if (ContextCompat.checkSelfPermission(MyCardActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    Hawk.get(Manifest.permission_group.STORAGE, false)) {
                // Shows the app's own permission dialog instead of asking again, then returns
                // without saving.
                PermissionHelper.showPermissionDialog(this, "存储");
                return;
            }
            // The storage permission group is requested through PermissionUtils. Saving happens
            // only in onGranted, and a denial shows the dialog and records the flag tested above.
            PermissionUtils.permission(Manifest.permission_group.STORAGE)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // bmp starts as null and is replaced only when card_style is between 1
                            // and 8. The mapping matches the one GetCardInfo uses to choose the
                            // visible layout, so the screenshot is of the card on screen; for
                            // example, card_style 6 captures rlQxb.
                            Bitmap bmp = null;
                            // If card_style is 0, which is the case before any reply or when the
                            // reply lacks the field, none of these branches runs, and
                            // saveBitmapToDCIM receives null.
                            if (card_style == 1) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlJjb);
                            } else if (card_style == 2) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlSwb);

                            } else if (card_style == 3) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlDqb);
                            } else if (card_style == 4) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlJyb);
                            } else if (card_style == 5) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlHjb);
                            } else if (card_style == 6) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlQxb);
                            } else if (card_style == 7) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlZsb);
                            } else if (card_style == 8) {
                                bmp = FileUtils.getViewScreenshotForBitmap(rlKab);
                            }
                            // Passes the captured bitmap, with this activity as the context, to
                            // FileUtils to store it in the DCIM collection.
                            FileUtils.saveBitmapToDCIM(MyCardActivity.this, bmp);
                        }

                        @Override
                        public void onDenied() {
                            PermissionHelper.showPermissionDialog(MyCardActivity.this, "存储");
                            // Records the denial in Hawk under the storage group key. From then
                            // on, the check at the top of this branch shows the dialog instead of
                            // requesting the permission.
                            Hawk.put(Manifest.permission_group.STORAGE, true);
                        }
                    }).request();
        } else if (id== R.id.tv_right) {
            // Opens CardInfoActivity with the current card. card_style is sent as a string, so 3
            // becomes "3", and the text values come from view set 1, which holds the same text as
            // every other set. The two URLs come from the fields, so before the first reply they
            // are empty strings and card_style is "0".
            startActivity(new Intent(MyCardActivity.this,CardInfoActivity.class)
                    .putExtra("card_style",card_style+"")
                    .putExtra("name",tvName1.getText().toString())
                    .putExtra("phone",tvPhone1.getText().toString())
                    .putExtra("company",tvCompany1.getText().toString())
                    .putExtra("company_logo",company_logo)
                    .putExtra("depart",tvDepart1.getText().toString())
                    .putExtra("position",tvPosition1.getText().toString())
                    .putExtra("wechat_no",tvWechatNo1.getText().toString())
                    .putExtra("mail",tvMail1.getText().toString())
                    .putExtra("company_address",tvCompanyAddress1.getText().toString())
                    .putExtra("image",image));
        }
    }


    /**
     * Posts the session id to the card-info endpoint on OkHttp's background thread. It then moves
     * all JSON handling and view updates onto the UI thread and writes card_style, company_logo
     * and image for onClick to use. It is called from onCreate and from the refresh receiver, so
     * it can run more than once per activity.
     */
    private void GetCardInfo() {
        // A new client is assigned to the mOkHttpClient field on every call, so each fetch
        // replaces the client from the previous one.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The session id is read from the AppDataCache singleton at request time, so a refresh
        // after a new login sends the new id.
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetCardInfo)
                .post(builder.build())
                .build();
        // enqueue returns at once, and the callbacks below run later on an OkHttp worker thread,
        // not the UI thread.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resultJson = response.body().string();
                // Logs a formatted copy of the raw reply under the "GetCardInfo" tag before any
                // parsing, so even replies that fail to parse are logged.
                JsonFormat.i("GetCardInfo", JsonFormat.format(resultJson));
                // Views may only be touched on the UI thread, so parsing and every update below
                // run inside this runnable.
                MyCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not a JSON object throws JSONException, which the
                            // catch at the end only prints, so a malformed reply changes nothing
                            // on screen.
                            JSONObject jsonObject = new JSONObject(resultJson);
                            // resultCode "06" or "03" sends the user to LoginActivity, "01" is
                            // treated as success, and any other code shows the server's message as
                            // a toast. optString returns an empty string for a missing code, which
                            // falls through to the toast branch.
                            if (jsonObject.optString("resultCode").equals("06") || jsonObject.optString("resultCode").equals("03")) {
                                startActivity(new Intent(MyCardActivity.this, LoginActivity.class));
                            } else if (jsonObject.optString("resultCode").equals("01")) {
                                // Already on the UI thread here, so this runnable goes into the UI
                                // thread's queue and runs after the current one finishes.
                                MyCardActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tests the raw reply text for the substring "name", not a
                                        // key in the parsed object. If it is absent, the user is
                                        // sent to CardInfoActivity with no extras and the views
                                        // and fields stay as they were.
                                        if (resultJson.contains("name")) {
                                            // optInt yields 0 when card_style is missing or not a
                                            // number, and 0 leaves every layout hidden in the
                                            // selection step below. The two URLs become empty
                                            // strings when missing.
                                            card_style= jsonObject.optJSONObject("data").optInt("card_style");
                                            company_logo=jsonObject.optJSONObject("data").optString("company_logo");
                                            image=jsonObject.optJSONObject("data").optString("image");
                                            // All eight roots are hidden first. A refresh that
                                            // changes card_style then leaves only the newly chosen
                                            // layout visible instead of two layouts at once.
                                            rlQxb.setVisibility(View.GONE);
                                            rlSwb.setVisibility(View.GONE);
                                            rlJjb.setVisibility(View.GONE);
                                            rlKab.setVisibility(View.GONE);
                                            rlDqb.setVisibility(View.GONE);
                                            rlZsb.setVisibility(View.GONE);
                                            rlJyb.setVisibility(View.GONE);
                                            rlHjb.setVisibility(View.GONE);


                                            // The logo and portrait URLs are loaded into all eight
                                            // sets, not only the visible one, so the hidden
                                            // layouts stay in step with the visible one and a
                                            // later style change shows current images.
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo1);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview1);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo2);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview2);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo3);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview3);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo4);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview4);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo5);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview5);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo6);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview6);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo7);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview7);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("company_logo"), ivLogo8);
                                            GlideLoadUtils.getInstance().glideLoad(MyCardActivity.this, jsonObject.optJSONObject("data").optString("image"), ivHeadview8);

                                            // Each of the eight blocks below writes the same eight
                                            // text values into one numbered set. optString turns a
                                            // missing key into an empty string, so a missing field
                                            // shows as blank rather than keeping old text.
                                            tvCompany8.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName8.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart8.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition8.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone8.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail8.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo8.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress8.setText(jsonObject.optJSONObject("data").optString("company_address"));

                                            tvCompany7.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName7.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart7.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition7.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone7.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail7.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo7.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress7.setText(jsonObject.optJSONObject("data").optString("company_address"));


                                            tvCompany6.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName6.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart6.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition6.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone6.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail6.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo6.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress6.setText(jsonObject.optJSONObject("data").optString("company_address"));



                                            tvCompany3.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName3.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart3.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition3.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone3.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail3.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo3.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress3.setText(jsonObject.optJSONObject("data").optString("company_address"));

                                            // Set 1 is the set onClick reads when it passes values
                                            // to CardInfoActivity, so its text must always match
                                            // what the visible layout shows.
                                            tvCompany1.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName1.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart1.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition1.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone1.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail1.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo1.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress1.setText(jsonObject.optJSONObject("data").optString("company_address"));


                                            tvCompany2.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName2.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart2.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition2.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone2.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail2.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo2.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress2.setText(jsonObject.optJSONObject("data").optString("company_address"));


                                            tvCompany4.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName4.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart4.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition4.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone4.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail4.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo4.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress4.setText(jsonObject.optJSONObject("data").optString("company_address"));

                                            tvCompany5.setText(jsonObject.optJSONObject("data").optString("company"));
                                            tvName5.setText(jsonObject.optJSONObject("data").optString("name"));
                                            tvDepart5.setText(jsonObject.optJSONObject("data").optString("depart"));
                                            tvPosition5.setText(jsonObject.optJSONObject("data").optString("position"));
                                            tvPhone5.setText(jsonObject.optJSONObject("data").optString("phone"));
                                            tvMail5.setText(jsonObject.optJSONObject("data").optString("mail"));
                                            tvWechatNo5.setText(jsonObject.optJSONObject("data").optString("wechat_no"));
                                            tvCompanyAddress5.setText(jsonObject.optJSONObject("data").optString("company_address"));


                                            // Shows exactly one layout for values 1 to 8, with the
                                            // same mapping as the save branch in onClick; for
                                            // example, 4 shows rlJyb and 8 shows rlKab. Any other
                                            // value leaves all eight hidden.
                                            if (card_style == 1) {
                                                rlJjb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 2) {
                                                rlSwb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 3) {
                                                rlDqb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 4) {
                                                rlJyb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 5) {
                                                rlHjb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 6) {
                                                rlQxb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 7) {
                                                rlZsb.setVisibility(View.VISIBLE);
                                            } else if (card_style == 8) {
                                                rlKab.setVisibility(View.VISIBLE);
                                            }


                                        } else {
                                            // With no "name" in the reply, the screen has nothing
                                            // to render, so CardInfoActivity is opened without
                                            // extras while this activity stays in the back stack.
                                            startActivity(new Intent(MyCardActivity.this,CardInfoActivity.class));
                                        }


                                    }
                                });


                            } else {
                                // showToast2 is called on the UI thread with the server's message
                                // field, which optString gives as an empty string when it is
                                // absent.
                                MyCardActivity.this.showToast2(jsonObject.optString("message"));
                            }


                        } catch (JSONException e) {
                            // Only the stack trace is printed. No view changes and no retry is
                            // made, so the screen keeps its earlier state until the next refresh
                            // broadcast or the next onCreate.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
