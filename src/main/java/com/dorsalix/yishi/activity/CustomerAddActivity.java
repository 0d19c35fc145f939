/*
 * Collects a new customer's phone, WeChat nickname, name, industry, follow-up notes, status and
 * whether WeChat was added, then posts them to the add-client endpoint. The form can be prefilled
 * from the WeChat, phone and storeName intent extras, or from a contact chosen in the system
 * picker once the contacts permission is granted. Status comes from SelectScopeDialog through
 * selected(), and the WeChat flag from a two-item popup; both write text views that CustomerAdd
 * later reads back as text. The confirm button checks three fields before CustomerAdd sends the
 * form. A "01" result closes the screen, and "06" opens the login screen.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyladex.yidouxiao.custom.SelectScopeDialog;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.custom.PopupWindowList;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddActivity extends BaseActivity implements View.OnClickListener, SelectScopeDialog.SelectListener {
    /**
     * These two views are both the display and the only stored state for the chosen values. The
     * validation in onClick and the form building in CustomerAdd read their text directly.
     */
    TextView tv_status,tv_wx_status;
    EditText et_phone,et_wx_nickname,et_nickname,et_industry,et_follow_up_content;
    SelectScopeDialog selectScopeDialog;
    String label = "";
    RelativeLayout llLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add);
        // The loading drawable starts once here. CustomerAdd only toggles the overlay's
        // visibility.
        llLoadingView = findViewById(R.id.ll_loadingView);
        ImageView shape_loadingView = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable shapeLoadingDrawable = new DouYinLoadingDrawable();
        shape_loadingView.setImageDrawable(shapeLoadingDrawable);
        shapeLoadingDrawable.start();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add_contacts).setOnClickListener(this);
        findViewById(R.id.tv_status).setOnClickListener(this);
        findViewById(R.id.tv_wx_status).setOnClickListener(this);
        findViewById(R.id.tv_queding).setOnClickListener(this);
        tv_status = findViewById(R.id.tv_status);
        tv_wx_status = findViewById(R.id.tv_wx_status);
        et_phone = findViewById(R.id.et_phone);
        et_wx_nickname = findViewById(R.id.et_wx_nickname);
        et_nickname = findViewById(R.id.et_nickname);
        et_industry = findViewById(R.id.et_industry);
        et_follow_up_content = findViewById(R.id.et_follow_up_content);
        // Each extra is applied only when it is present, so a caller may prefill any subset of the
        // three fields, and the user can still edit them.
        if (getIntent().getStringExtra("WeChat")!=null){
            et_wx_nickname.setText(getIntent().getStringExtra("WeChat"));
        }
        if (getIntent().getStringExtra("phone")!=null){
            et_phone.setText(getIntent().getStringExtra("phone"));
        }
        if (getIntent().getStringExtra("storeName")!=null){
            et_nickname.setText(getIntent().getStringExtra("storeName"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This sets the opposite mode from CustomCRMActivity. Running it in onStart restores this
        // screen's style whenever it comes back into view.
        UtilsStyle.setStatusBarMode(this,false);
    }

    /**
     * The popup is created on first use and reused afterwards. dataList is rebuilt on every
     * showPopWindows call.
     */
    List<String> dataList;
    private com.dorsalix.yishi.custom.PopupWindowList mPopupWindowList;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add_contacts:
                // If the permission is missing and the Hawk flag is true, only the app's own
                // permission dialog is shown. Otherwise PermissionUtils asks the system, and once
                // the permission is granted it opens the contacts picker with request code 0,
                // which onActivityResult checks for.
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission_group.CONTACTS )!= PackageManager.PERMISSION_GRANTED)
                        &&Hawk.get("android.permission-group.CONTACTS",false)){
                    PermissionHelper.showPermissionDialog(this, "通讯录");
                }else {
                    PermissionUtils.permission(Manifest.permission_group.CONTACTS)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    Uri uri=Uri.parse("content://contacts/people");
                                    Intent intent=new Intent(Intent.ACTION_PICK,uri);
                                    startActivityForResult(intent,0);
                                }

                                @Override
                                public void onDenied() {
                                    PermissionHelper.showPermissionDialog(CustomerAddActivity.this, "通讯录");
                                    Hawk.put("android.permission.READ_CONTACTS",true);
                                }
                            })
                            .request();
                }
                break;
            case R.id.tv_status:
                // The dialog is built once and reused, and this activity is set once as its
                // listener through selected().
                if (selectScopeDialog == null) {
                    selectScopeDialog = new SelectScopeDialog(this);
                    selectScopeDialog.setSelectListener(this);
                }
                // These labels must stay identical to the strings CustomerAdd compares,
                // because the chosen label text is what maps to the status code.
                ArrayList<String> list = new ArrayList<>();
                list.add("待跟进");
                list.add("跟进中");
                list.add("有意向");
                list.add("很大意向");
                list.add("已成交");
                list.add("已删除");
                selectScopeDialog.show(list);
                break;
            case R.id.tv_wx_status:
                showPopWindows(tv_wx_status);
                break;
            case R.id.tv_queding:
                // Only phone, status and the WeChat flag are required. The name, industry, notes
                // and WeChat nickname may be left empty and are still sent, as empty fields.
                if (et_phone.getText().toString().length()==0){
                    showToast("请输入手机号");
                }else if (tv_status.getText().toString().length()==0){
                    showToast("请选择状态");
                }else if (tv_wx_status.getText().toString().length()==0){
                    showToast("请选择是否添加微信");
                }else {
                    CustomerAdd();
                }
                break;
        }
    }

    @Override
    public void selected(String name, int position) {
        // Only the label text is kept and position is ignored. CustomerAdd later derives the
        // status code by matching this text.
        tv_status.setText(name);
    }

    private void CustomerAdd() {
        // The overlay stays visible until an answer or a network failure comes back.
        llLoadingView.setVisibility(View.VISIBLE);
        // A new client is assigned to the inherited mOkHttpClient field on every submit.
        mOkHttpClient = new OkHttpClient();
        final FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        formBodyBuilder.add("phone", et_phone.getText().toString());
        formBodyBuilder.add("is_added_wechat", tv_wx_status.getText().toString());
        // Worked example: choosing 很大意向 in the dialog writes that text to tv_status, it matches
        // this branch, and status 5 is sent. For any text other than these six, no status field is
        // added at all.
        if (tv_status.getText().toString().equals("已删除")){
            formBodyBuilder.add("status","2");
        }else if (tv_status.getText().toString().equals("已成交")){
            formBodyBuilder.add("status","6");
        }else if (tv_status.getText().toString().equals("很大意向")) {
            formBodyBuilder.add("status","5");
        }else if (tv_status.getText().toString().equals("有意向")){
            formBodyBuilder.add("status","4");
        }else if (tv_status.getText().toString().equals("跟进中")){
            formBodyBuilder.add("status","1");
        }else if (tv_status.getText().toString().equals("待跟进")){
            formBodyBuilder.add("status","0");
        }
        formBodyBuilder.add("compellation", et_nickname.getText().toString());
        formBodyBuilder.add("wechat_name", et_wx_nickname.getText().toString());
        formBodyBuilder.add("business", et_industry.getText().toString());
        formBodyBuilder.add("details", et_follow_up_content.getText().toString());
        formBodyBuilder.add("label", label);
        final Request request = new Request.Builder().url(Config.AddClient).post(formBodyBuilder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("okhttp_log", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onFailure runs on an OkHttp background thread, so hiding the overlay and
                        // showing the toast are posted to the UI thread.
                        llLoadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                JsonFormat.i("CustomerAdd",JsonFormat.format(result));
                // Any answer hides the overlay, so a form the server refused can be sent again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
                try {
                    JSONObject js = new JSONObject(result);
                    // The server's message is shown for every reply that parses as JSON, before
                    // the result code is checked, so a reply with code 06 shows two toasts.
                    showToast(js.optString("message"));
                    // Code 06 is handled with a re-login prompt. The login screen opens and this
                    // form finishes, and whatever was typed in it is dropped.
                    if (js.optString("resultCode") != null&&js.optString("resultCode").equals("06")) {
                        showToast("请重新登录");
                        startActivity(new Intent(CustomerAddActivity.this, LoginActivity.class));
                        finish();
                    }else if (js.optString("resultCode") != null&js.optString("resultCode").equals("01")) {
                        // On 01 the form closes on the UI thread. When this screen was opened from
                        // CustomCRMActivity, that screen's onResume then reloads its counts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                                finish();

                            }
                        });
                    }

                }catch (JSONException e) {
                    // A reply that is not valid JSON only prints a stack trace. The overlay was
                    // already hidden above, so the user can submit again.
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the contacts picker started in onClick. A cancelled pick returns
        // a different result code and leaves the fields unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri mUri = data.getData();
            // contacts[0] holds the display name and contacts[1] the first phone number. The
            // number stays null when the contact has no phone entry.
            String[] contacts = getPhoneContacts(mUri);
            et_phone.setText(contacts[1]);
            et_nickname.setText(contacts[0]);
        }
    }

    private String[] getPhoneContacts(Uri mUri) {
        // Runs two queries. The picked row gives the display name and the contact ID, then the
        // phone table is filtered by that ID. The method returns null only when the first query
        // yields no cursor.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(mUri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Only the first matching phone row is read, so for a contact with several numbers,
            // whichever row the provider returns first is used.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId
                    , null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    private void showPopWindows(View view) {
        // The two items are fixed. Their positions, 0 and 1, are exactly what the item listener
        // below checks.
        dataList = new ArrayList<>();
        dataList.clear();
        dataList.add("是");
        dataList.add("否");
        if (mPopupWindowList == null) {
            mPopupWindowList = new com.dorsalix.yishi.custom.PopupWindowList(view.getContext());
        }
        mPopupWindowList.setAnchorView(view);
        mPopupWindowList.setItemData(dataList);
        mPopupWindowList.setModal(true);
        mPopupWindowList.show();
        // The listener is set again after each show(). It only closes the popup and updates
        // tv_wx_status; it sends nothing.
        mPopupWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mPopupWindowList.hide();
                // The position maps to the same text shown in the list, and CustomerAdd sends
                // that text as is.
                if (position==0){
                    tv_wx_status.setText("是");
                }else if (position==1){
                    tv_wx_status.setText("否");
                }
            }
        });
    }
}
