/*
 * Shows one customer's details screen, with the phone number taken from the launching intent's
 * "Phone" extra and the customer id from its "customer_id" extra. Each onResume sends two
 * background OkHttp posts: one fills the detail text views and the other fills the follow-up
 * timeline list. Both parse JSON on the network thread and move to the main thread with
 * runOnUiThread before touching views or the shared list. A resultCode of "06" from either call
 * shows a dialog whose confirm button opens LoginActivity, and "01" is handled as success. The
 * phone row copies the number to the clipboard or, once CALL_PHONE is granted, dials it.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情界面
 */
public class ManageDetailsActivity extends BaseActivity implements View.OnClickListener {


    TextView tvTitle;
    TextView tvRight;
    /**
     * Timeline of follow-up records, drawn by myAdapter.
     */
    ListView lvListview;
    /**
     * Created once in onCreate; FollowGetList hands it mDataList after each successful response.
     */
    private MyAdapter myAdapter;
    /**
     * After the first setDataList the adapter holds this same instance, and it is only changed on
     * the main thread inside FollowGetList's runnable.
     */
    private List<Entity> mDataList;
    RelativeLayout llLoadingView;
    /**
     * Written by CustomerDetail on the OkHttp callback thread and read later by the runnable that
     * fills the detail views, so that runnable uses whichever response was stored last.
     */
    JSONObject json;
    TextView tvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managedetails);
        mDataList = new ArrayList<>();//数据集合
        llLoadingView = findViewById(R.id.ll_loadingView);
        lvListview = findViewById(R.id.lv_listview);
        // The list passed here is not stored by the constructor, so the adapter shows no rows
        // until FollowGetList calls setDataList.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(ManageDetailsActivity.this, mDataList);
        }
        lvListview.setAdapter(myAdapter);
        tvTitle = findViewById(R.id.tv_title);
        tvPhone = findViewById(R.id.tv_phone);
        tvTitle.setText("详情");
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(Color.parseColor("#ffffff"));
        tvRight.setTextSize(14);
        tvRight.setText("编辑");
        // The same extra is read again when copying and dialling, so all three always use one
        // value.
        tvPhone.setText(getIntent().getStringExtra("Phone"));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.iv_dial).setOnClickListener(this);
        findViewById(R.id.tv_dial).setOnClickListener(this);
        findViewById(R.id.iv_copy).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.ll_xgj).setOnClickListener(this);

    }


    /**
     * Runs on every start, including returns from the dialler or settings, so
     * UtilsStyle.setStatusBarMode is applied again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }


    /**
     * Each icon and text pair shares one case, so tapping either triggers the same action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {//控件按钮的操作
            case R.id.iv_back://回退按钮
                finish();
                break;

            case R.id.iv_copy://复制按钮
            case R.id.tv_copy://复制文字的
                // Copies the Phone extra itself rather than reading the text view, which was
                // filled from the same extra.
                ClipboardManager cmb = (ClipboardManager) getSystemService(ManageDetailsActivity.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", getIntent().getStringExtra("Phone")));
                showToast("已复制到剪贴板");
                break;

            case R.id.iv_dial://拨打电话的按钮
            case R.id.tv_dial://拨打电话的文字
                // The settings dialog appears only when the permission is missing and an earlier
                // denial has set the Hawk flag stored under the permission's name. In every other
                // case, including when the permission is already granted, the normal request below
                // runs.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 之前已拒绝过权限时，提示去设置中开启
                    if (Hawk.get(Manifest.permission.CALL_PHONE, false)) {
                        PermissionHelper.showPermissionDialog(this, "拨打电话");
                        return;
                    }
                }

                PermissionUtils.permission(Manifest.permission.CALL_PHONE)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                //请求通过
                                callPhone(getIntent().getStringExtra("Phone"));
                            }

                            // Stores the flag so that the next tap goes straight to the settings
                            // dialog instead of asking again.
                            @Override
                            public void onDenied() {
                                //请求失败
                                Hawk.put(Manifest.permission.CALL_PHONE, true);

                            }
                        }).request();
                break;

        }
    }


    /**
     * Both requests run each time the screen returns to the foreground, so changes made elsewhere
     * appear here; their callbacks can finish in either order.
     */
    protected void onResume() {
        super.onResume();
        CustomerDetail();//跟进客户查看
        FollowGetList();//获取相对应的跟踪列表
    }

    /**
     * 跟进客户查看
     */
    private void CustomerDetail() {
        // Builds a new client on every call and assigns it to the inherited mOkHttpClient field,
        // which FollowGetList also assigns.
        mOkHttpClient = new OkHttpClient();
        // 创建一个Request
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());//调接口必传
        // This request sends the customer id under the key client_id, read from the customer_id
        // extra.
        builder.add("client_id", getIntent().getStringExtra("customer_id"));//客户id

        final Request request = new Request.Builder()
                .url(Config.GetClientDetails)
                .post(builder.build())
                .build();
        //new call，会返回一个call对象
        Call call = mOkHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {

            // Failures are only logged; the detail views keep their previous text and nothing
            // retries.
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                Log.i("zhangsan", e.toString());

            }

            // Runs on an OkHttp background thread, which is why every view change below is posted
            // with runOnUiThread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //回调方法，这里得到所需要的数据
                final String results = response.body().string();
                JsonFormat.i("CustomerDetail", JsonFormat.format(results));
                try {
                    // Kept in the field so the UI runnable can read it after this callback has
                    // returned.
                    json = new JSONObject(results);

                    // optString returns an empty string rather than null for a missing key, so the
                    // equals comparison decides the branch.
                    if (json.optString("resultCode") != null & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the confirm button opens the login screen; other click ids
                                // reaching this listener do nothing.
                                TipDialog dialog = new TipDialog(ManageDetailsActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int id = v.getId();
                                        if (id == R.id.dialog_btn_sure) {
                                            startActivity(new Intent(ManageDetailsActivity.this, LoginActivity.class));
                                            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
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
                        // Stops here so no success handling runs for this response.
                        return;
                    } else {

                        // Codes other than "06" and "01" change nothing on screen.
                        if (json.optString("resultCode") != null & json.optString("resultCode").equals("01")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //获取各个控件然后赋值
                                    ((TextView) findViewById(R.id.tv_compellation)).setText("姓名：" + json.optJSONObject("data").optString("true_name"));
                                    ((TextView) findViewById(R.id.tv_wechat_name)).setText("微信昵称：" + json.optJSONObject("data").optString("wechat_name"));
                                    // Codes 1 to 5 each set one status label. Any other value,
                                    // including the default 0 for a missing key, leaves the text
                                    // view as it was.
                                    if (json.optJSONObject("data").optInt("follow_status", 0) == 1) {
                                        ((TextView) findViewById(R.id.tv_status)).setText("状态：待跟进");
                                    } else if (json.optJSONObject("data").optInt("follow_status", 0) == 2) {
                                        ((TextView) findViewById(R.id.tv_status)).setText("状态：跟进中");
                                    } else if (json.optJSONObject("data").optInt("follow_status", 0) == 3) {
                                        ((TextView) findViewById(R.id.tv_status)).setText("状态：删除");
                                    } else if (json.optJSONObject("data").optInt("follow_status", 0) == 4) {
                                        ((TextView) findViewById(R.id.tv_status)).setText("状态：有意向");
                                    } else if (json.optJSONObject("data").optInt("follow_status", 0) == 5) {
                                        ((TextView) findViewById(R.id.tv_status)).setText("状态：已成交");
                                    }
                                    // A missing is_add_wechat defaults to 0 and shows "否"; values
                                    // other than 0 and 1 leave the text unchanged.
                                    if (json.optJSONObject("data").optInt("is_add_wechat", 0) == 1) {
                                        ((TextView) findViewById(R.id.tv_is_added_wechat)).setText("是否添加微信：是");
                                    } else if (json.optJSONObject("data").optInt("is_add_wechat", 0) == 0) {
                                        ((TextView) findViewById(R.id.tv_is_added_wechat)).setText("是否添加微信：否");
                                    }
                                    ((TextView) findViewById(R.id.tv_business)).setText("从事行业：" + json.optJSONObject("data").optString("industry"));
                                    ((TextView) findViewById(R.id.tv_details)).setText("跟进内容：" + json.optJSONObject("data").optString("content"));
                                    ((TextView) findViewById(R.id.tv_label)).setText("客户标签：" + json.optJSONObject("data").optString("label"));


                                }
                            });

                        }
                    }


                } catch (JSONException e) {
                    // Malformed JSON is printed and otherwise ignored, leaving the screen as it
                    // was.
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * 获取相对应的跟踪列表
     */
    private void FollowGetList() {
        mOkHttpClient = new OkHttpClient();
        // 创建一个Request
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());//调接口必传
        // Uses the same session id as CustomerDetail, but the customer id goes under the key
        // customer_id here.
        builder.add("customer_id", getIntent().getStringExtra("customer_id"));//客户id

        final Request request = new Request.Builder()
                .url(Config.GetClientDetails)
                .post(builder.build())
                .build();
        //new call，会返回一个call对象
        Call call = mOkHttpClient.newCall(request);
        // 请求加入调度
        call.enqueue(new Callback() {

            // Only logged, so the list keeps the rows from the last successful load.
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败
                Log.i("zhangsan", e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //回调方法，这里得到所需要的数据
                final String results = response.body().string();
                JsonFormat.i("FollowGetList", JsonFormat.format(results));
                try {
                    // A local object, so this callback never overwrites the json field that
                    // CustomerDetail's runnable reads.
                    JSONObject json = new JSONObject(results);

                    // Handled the same way as in CustomerDetail: a login dialog and no list
                    // update.
                    if (json.optString("resultCode") != null & json.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog dialog = new TipDialog(ManageDetailsActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int id = v.getId();
                                        if (id == R.id.dialog_btn_sure) {
                                            startActivity(new Intent(ManageDetailsActivity.this, LoginActivity.class));
                                            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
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
                        return;
                    } else {


                        // The list is changed on the main thread because the adapter holds this
                        // same list instance after setDataList and reads it while drawing.
                        runOnUiThread(new Runnable() {
                            // The raw response string is parsed a second time here, this time into
                            // Entity objects.
                            public void run() {
                                // The list is replaced only on "01"; any other code leaves the
                                // rows already shown.
                                if (json.optString("resultCode").equals("01")) {

                                    // Clearing before adding replaces the old rows instead of
                                    // appending, so repeated onResume calls do not duplicate
                                    // entries.
                                    mDataList.clear();
                                    mDataList.addAll(parserResponse(results));
                                    // The list is the same instance on every call; the call
                                    // matters because it triggers notifyDataSetChanged so the
                                    // ListView redraws.
                                    myAdapter.setDataList(mDataList);

                                }
                            }
                        });

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Converts the response's data array into Entity objects with Gson, which matches JSON keys to
     * the Entity field names. An empty response, or a missing or empty data array, gives an empty
     * list, and null is never returned. For example, a data array of three objects yields three
     * entities in the same order.
     */
    public List<Entity> parserResponse(String response) {
        List<Entity> dataList = new ArrayList<Entity>();
        Gson gson = new Gson();
        // Checked before parsing so an empty body returns at once instead of throwing a
        // JSONException.
        if (StringUtil.isEmpty(response)) {
            return dataList;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return dataList;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element gives null here, which throws on toString. The catch below
                // then ends the loop, and the entities built so far are returned.
                JSONObject dataJsonObject = jsonArray.optJSONObject(i);
                Entity entity = gson.fromJson(dataJsonObject.toString(),
                        Entity.class);
                dataList.add(entity);
            }
        } catch (Exception e) {
            // Any exception ends parsing and falls through to return whatever was collected.
            e.printStackTrace();
        }
        return dataList;
    }


    /**
     * 拨打电话
     *
     * @param phone
     */
    public void callPhone(String phone) {
        // ACTION_CALL dials immediately and requires CALL_PHONE; in this class it is called only
        // from onGranted.
        Intent intent = new Intent(Intent.ACTION_CALL);
        // For example, a phone of "123" becomes the URI tel:123.
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * One follow-up record built by Gson from one element of the data array. A JSON key sets a
     * field only when it matches the field name exactly, and a missing status stays 0, which
     * matches none of the adapter's labels.
     */
    public class Entity implements Serializable {
        private String content;
        private String customerfollow_id;
        private int status;
        private String create_time;
        private String customer_id;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCustomerfollow_id() {
            return customerfollow_id;
        }

        public void setCustomerfollow_id(String customerfollow_id) {
            this.customerfollow_id = customerfollow_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }
    }

    /**
     * Draws each follow-up as a timeline row with content, creation time, a status label, a dot
     * image and a connecting line, reading the list given to setDataList directly.
     */
    public class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<Entity> mDataList_;

        public MyAdapter(Context context, List<Entity> dataModifyList) {
            mContext = context;
        }


        /**
         * Keeps the caller's list by reference and asks the ListView to redraw; later changes to
         * that list appear only after another notifyDataSetChanged.
         */
        public void setDataList(List<Entity> dataList) {
            mDataList_ = dataList;
            notifyDataSetChanged();
        }


        /**
         * Until setDataList has been called the list is null, and the ListView shows no rows.
         */
        public int getCount() {
            return mDataList_ == null ? 0 : mDataList_.size();
        }


        /**
         * Returns null for every position, so the rows below read mDataList_ directly instead.
         */
        public Object getItem(int position) {
            return null;
        }


        /**
         * Every row reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         *     item详情界面数据加载
         */

        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its holder is stored in the
            // view tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_managedetails, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvContent.setText(mDataList_.get(position).getContent());
            holder.tvCreateTime.setText(mDataList_.get(position).getCreate_time());

            // Codes 1 to 5 each set a label. Any other code sets nothing, so a recycled row keeps
            // the label of the record it showed before.
            if (mDataList_.get(position).getStatus() == 1) {
                holder.tvStatus.setText("待跟进");
            } else if (mDataList_.get(position).getStatus() == 2) {
                holder.tvStatus.setText("跟进中");
            } else if (mDataList_.get(position).getStatus() == 3) {
                holder.tvStatus.setText("删除");
            } else if (mDataList_.get(position).getStatus() == 4) {
                holder.tvStatus.setText("有意向");
            } else if (mDataList_.get(position).getStatus() == 5) {
                holder.tvStatus.setText("已成交");
            }

            //view、textview、view——竖向排列实现时间轴效果
            if (position == 0) {
                // The first row gets the gouuxan image and all others get nocheck; both branches
                // set an image so recycled rows are always reset.
                holder.dotIv.setImageResource(R.drawable.gouuxan);
            } else {
                holder.dotIv.setImageResource(R.drawable.nocheck);
            }
            //dot、dot-view交互---是否展示竖线
            if (position == 9) {
                // The row at position 9 hides its connecting line whatever the list length.
                // INVISIBLE keeps the line's space, and the else branch restores visibility on
                // recycled views.
                holder.timeLineView.setVisibility(View.INVISIBLE);
            } else {
                holder.timeLineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the five child views of one row so getView can fill a recycled row without looking
         * them up again.
         */
        class ViewHolder {

            TextView tvContent;
            TextView tvCreateTime;
            TextView tvStatus;
            private ImageView dotIv;
            private TextView timeLineView;

            ViewHolder(View view) {
                tvContent = view.findViewById(R.id.tv_content);
                tvCreateTime = view.findViewById(R.id.tv_create_time);
                tvStatus = view.findViewById(R.id.tv_status);

                dotIv = view.findViewById(R.id.dot_iv);
                timeLineView = view.findViewById(R.id.time_line_view);
            }
        }
    }
}
