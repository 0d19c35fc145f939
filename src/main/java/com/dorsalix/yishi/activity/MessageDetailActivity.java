/*
 * Loads one SMS send job from the server and shows its text, a per-number delivery list and totals
 * for success, failure and no result. onCreate binds the views and calls GetSMSDetails once. The
 * OkHttp callback parses the reply on a worker thread and posts every view change through
 * runOnUiThread. mDataList is shared by that callback, parserResponse and MyAdapter, which reads
 * it straight from the activity. The job id arrives as the SmsdetailsId intent extra and is passed
 * on again when opening the reply screen.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UtilsStyle;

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

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    TextView tvTitle;
    private TextView tvStatus;
    /**
     * Rows for the list: the parsed smslist records, or, when there are none, rows that hold only
     * a phone number; cleared and rebuilt on every reply that reaches the UI thread.
     */
    private List<Entity> mDataList;
    private ListView listSenddetails;
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        mDataList = new ArrayList<>();

        tvTitle = findViewById(R.id.tv_title);
        tvStatus = findViewById(R.id.tv_status);
        listSenddetails = findViewById(R.id.list_senddetails);
        ivBack = findViewById(R.id.iv_back);
        tvContent = findViewById(R.id.tv_content);
        ivBack.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        tvTitle.setText("详情");

        // The request is made only here, so data is fetched once per activity instance and not
        // again in onStart.
        GetSMSDetails();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                // Passes the same job id on to CustReplyActivity, this time under the key
                // smsdetails_id rather than SmsdetailsId.
                startActivity(new Intent(this, CustReplyActivity.class).putExtra("smsdetails_id", getIntent().getStringExtra("SmsdetailsId")));

                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the status bar mode is set again when the
        // user comes back from CustReplyActivity or LoginActivity.
        UtilsStyle.setStatusBarMode(this, false);


    }

    /**
     * Posts session_id and the job id as a form to Config.GetSMSDetails and handles the reply
     * asynchronously; each call stores a new OkHttpClient in the inherited mOkHttpClient field.
     */
    private void GetSMSDetails() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        formBuilder.add("smsdetails_id", getIntent().getStringExtra("SmsdetailsId"));
        Request request = new Request.Builder()
                .url(Config.GetSMSDetails)
                .post(formBuilder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu",e.toString());
                // A network failure only logs and shows a toast; the list stays as it was and
                // nothing retries.
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The response body can be read only once, so it is kept as a string and both the
                // JSONObject and parserResponse work from that copy.
                final String json = response.body().string();

                JsonFormat.i("GetSMSDetails", JsonFormat.format(json));
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    // optString returns an empty string, not null, for a missing key, so a reply
                    // without resultCode does not match 06 and goes to the else branch.
                    boolean hasResultCode = (jsonObject.optString("resultCode") != null);
                    // Result code 06 opens the login screen on top of this one; this screen is not
                    // finished.
                    if (hasResultCode & jsonObject.optString("resultCode").equals("06")) {
                        startActivity(new Intent(MessageDetailActivity.this, LoginActivity.class));
                    } else {
                        // The callback runs on an OkHttp worker thread, so the list and views are
                        // changed only inside this UI-thread runnable.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is cleared before the code is checked, so a reply whose
                                // resultCode lacks 01 leaves it empty and does not set an adapter.
                                mDataList.clear();
                                // This is a substring test, so any code that contains 01 is
                                // treated as success.
                                if (jsonObject.optString("resultCode").contains("01")) {
                                    // Spaces and line breaks are removed from the message text
                                    // before it is shown.
                                    tvContent.setText(jsonObject.optJSONObject("data").optString("content").replace(" ", "").replace("\n", ""));
                                    mDataList.addAll(parserResponse(json));

                                    // The test runs on the raw reply text, so the totals line is
                                    // shown whenever the word smslist occurs anywhere in it.
                                    if (json.contains("smslist")) {
                                        int successCount = 0, failCount = 0, pendingCount = 0;

                                        // Totals are counted before any phone-only rows are added,
                                        // so those rows never add to the pending count. Example:
                                        // statuses 10, 10, 20 and one missing give 成功：2, 失败：1,
                                        // 暂无结果：1. A status other than 10 or 20 is counted under
                                        // none of the three.
                                        for (int i = 0; i < mDataList.size(); i++) {
                                            if (mDataList.get(i).getStatus() == null) {
                                                pendingCount++;
                                            } else if (mDataList.get(i).getStatus().equals("10")) {
                                                successCount++;
                                            } else if (mDataList.get(i).getStatus().equals("20")) {
                                                failCount++;
                                            }
                                        }

                                        String text = "成功：" + successCount + "    " + "失败：" + failCount + "    " + "暂无结果：" + pendingCount;

                                        tvStatus.setText(text);
                                        tvStatus.setVisibility(View.VISIBLE);


                                        // no send records yet: list the target phone numbers instead
                                        if (jsonObject.optJSONObject("data").optJSONArray("smslist").length() == 0) {
                                            // phones is split on commas into one row per number.
                                            // Each row has a null status, so the adapter labels it
                                            // 暂无结果. Example: a value of two comma-separated
                                            // numbers gives two rows.
                                            String[] phones = jsonObject.optJSONObject("data").optString("phones").split(",");
                                            for (int i = 0; i < phones.length; i++) {
                                                Entity entity = new Entity();
                                                entity.setMobile(phones[i]);
                                                mDataList.add(entity);
                                            }
                                        }


                                    }
                                    // A new adapter over mDataList is set on each successful reply
                                    // instead of notifying an existing one.
                                    listSenddetails.setAdapter(new MyAdapter(MessageDetailActivity.this, mDataList));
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
     * 解析json数据
     */
    public List<Entity> parserResponse(String json) {
        // Converts each object in data.smslist into an Entity with Gson, matching JSON keys to
        // field names. When StringUtil.isEmpty reports the text empty, or the array is missing or
        // empty, the result is an empty list.
        List<Entity> list = new ArrayList<Entity>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(json)) {
            return list;
        }
        try {
            JSONObject rootJson = new JSONObject(json);
            JSONArray array = rootJson.optJSONObject("data").optJSONArray("smslist");
            if (array == null || array.length() == 0) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {

                JSONObject data = array.optJSONObject(i);
                list.add(gson.fromJson(data.toString(), Entity.class));
            }
        } catch (Exception e) {
            // Any parse error is only printed; the records converted before the error are still
            // returned.
            e.printStackTrace();
        }
        return list;
    }


    /**
     * getCount uses the list passed to the constructor, while getView reads the activity's
     * mDataList. The two agree because the activity passes in its own list.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> mDataList;

        public void setDataList(List<Entity> list) {
            mDataList = list;
        }

        public MyAdapter(Context mContext, List<Entity> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }


        @Override
        public int getCount() {
            if (mDataList == null) {
                return 0;
            } else {
                return mDataList.size();
            }

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A row view is inflated only when there is none to recycle; the ViewHolder kept in
            // its tag saves repeated findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_xiangqing, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvTitle.setText(MessageDetailActivity.this.mDataList.get(i).getMobile());

            // Status 10 shows 发送成功 in blue and 20 shows 发送失败 in red. A null status, which includes
            // every phone-only row, shows 暂无结果 in grey.
            if (MessageDetailActivity.this.mDataList.get(i).getStatus() != null) {
                if (MessageDetailActivity.this.mDataList.get(i).getStatus().equals("10")) {
                    viewHolder.tvStatus.setText("发送成功");
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#247AF6"));

                } else if (MessageDetailActivity.this.mDataList.get(i).getStatus().equals("20")) {
                    viewHolder.tvStatus.setText("发送失败");
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#ff0000"));
                }

            } else {
                viewHolder.tvStatus.setText("暂无结果");
                viewHolder.tvStatus.setTextColor(Color.parseColor("#999999"));
            }


            return view;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvStatus;

            public ViewHolder(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvStatus = (TextView) view.findViewById(R.id.tv_status);
            }
        }
    }


    /**
     * Field names match the keys of one smslist record so that Gson can fill them. Every value
     * stays a string, and status is compared with the strings 10 and 20. Phone-only rows set just
     * mobile.
     */
    public class Entity implements Serializable {

        String smslist_id;
        String smsdetails_id;
        String create_time;
        String update_time;
        String mobile;
        String send_status;
        String error_code;
        String taskid;
        String status;

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getSmslist_id() {
            return smslist_id;
        }

        public void setSmslist_id(String smslist_id) {
            this.smslist_id = smslist_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getSmsdetails_id() {
            return smsdetails_id;
        }

        public void setSmsdetails_id(String smsdetails_id) {
            this.smsdetails_id = smsdetails_id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSend_status() {
            return send_status;
        }

        public void setSend_status(String send_status) {
            this.send_status = send_status;
        }

        public String getError_code() {
            return error_code;
        }

        public void setError_code(String error_code) {
            this.error_code = error_code;
        }

        public String getTaskid() {
            return taskid;
        }

        public void setTaskid(String taskid) {
            this.taskid = taskid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
