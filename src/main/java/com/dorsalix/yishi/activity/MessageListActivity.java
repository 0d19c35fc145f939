/*
 * Shows the user's SMS records as a list, each with its text, creation time and a signed count.
 * onCreate attaches an adapter over the empty mDataList and requests currentPage. When the reply
 * arrives, parserResponse turns its data array into Entity rows, which are added on the UI thread
 * and pushed to the adapter. Tapping a row opens MessageDetailActivity for that row's
 * smsdetails_id. mDataList is shared by the callback, the adapter and the click handler.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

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

public class MessageListActivity extends BaseActivity {

    /**
     * Page number sent to the server. When it is 1, the list is cleared before results are added;
     * for any other page, results are appended to the rows already shown.
     */
    int currentPage = 1;

    /**
     * Backing list for both the adapter and the item click handler, so a row's position in the
     * ListView is its index here.
     */
    private List<Entity> mDataList;
    private MyAdapter myAdapter;
    SmartRefreshLayout refreshlayout;
    ListView lvListView;
    LinearLayout llEnpty5;
    RelativeLayout llLoadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        refreshlayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        lvListView = (ListView) findViewById(R.id.lv_listView);
        llLoadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        llEnpty5 = (LinearLayout) findViewById(R.id.ll_enpty5);

        mDataList = new ArrayList<>();

        if (myAdapter == null) {
            myAdapter = new MyAdapter(this, mDataList);
        }

        // The adapter is attached before the request is sent, so the list shows empty until
        // setDataList is called with the reply.
        lvListView.setAdapter(myAdapter);

        GetSmsDetailsList();


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the id under the key SmsdetailsId, which MessageDetailActivity reads for
                // its request and for its reply screen.
                startActivity(new Intent(MessageListActivity.this, MessageDetailActivity.class).putExtra("SmsdetailsId", mDataList.get(i).getSmsdetails_id()));
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the status bar mode is set again when the user comes back from
        // the detail screen.
        UtilsStyle.setStatusBarMode(this, false);


    }

    /**
     * Posts session_id and currentPage as text (page 1 is sent as "1") to Config.GetSmsDetailsList
     * and handles the reply asynchronously; each call stores a new OkHttpClient in the inherited
     * mOkHttpClient.
     */
    private void GetSmsDetailsList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());

        formBuilder.add("currentPage", currentPage + "");

        Request request = new Request.Builder()
                .url(Config.GetSmsDetailsList)
                .post(formBuilder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu",e.toString());
                // A failure only logs and shows a toast; the list and the empty view keep their
                // current state.
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body can be read only once, so it is kept as a string for both the
                // JSONObject and parserResponse.
                final String json = response.body().string();

                JsonFormat.i("GetSmsDetailsList", JsonFormat.format(json));
                try {
                    final JSONObject jsonObject = new JSONObject(json);

                    boolean hasResultCode = (jsonObject.optString("resultCode") != null);
                    // Code 06 is checked first and takes no action here. optString gives an empty
                    // string, not null, for a missing key, so a reply without resultCode matches
                    // neither 06 nor 01.
                    if (hasResultCode & jsonObject.optString("resultCode").equals("06")) {


                    } else {
                        boolean canRequest = (jsonObject.optString("resultCode") != null);
                        if (canRequest & jsonObject.optString("resultCode").equals("01")) {
                            // Only code 01 changes the list. The change is posted to the UI thread
                            // because this callback runs on an OkHttp worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Example: with currentPage 1, a reply with 20 records leaves
                                    // exactly those 20 rows, and any earlier rows are dropped.
                                    if (currentPage == 1) {
                                        mDataList.clear();

                                    }


                                    mDataList.addAll(parserResponse(json));

                                    // setDataList assigns the same list again and calls
                                    // notifyDataSetChanged, which makes the ListView redraw its
                                    // rows.
                                    myAdapter.setDataList(mDataList);

                                    // The empty view is shown only after a successful reply leaves
                                    // the list with no rows; until then it keeps the state set by
                                    // the layout.
                                    if (mDataList.size() == 0) {
                                        llEnpty5.setVisibility(View.VISIBLE);
                                    } else {
                                        llEnpty5.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            jsonObject.optString("resultCode").equals("00");
                        }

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
        // Unlike the detail screen, the records sit directly in the data array; Gson converts each
        // element into an Entity. Empty text, or a data array that is missing or empty, gives an
        // empty list.
        List<Entity> list = new ArrayList<Entity>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(json)) {
            return list;
        }
        try {
            JSONObject rootJson = new JSONObject(json);
            JSONArray array = rootJson.optJSONArray("data");
            if (array == null || array.length() == 0) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.optJSONObject(i);
                list.add(gson.fromJson(data.toString(), Entity.class));
            }
        } catch (Exception e) {
            // A parse error is only printed; the records converted before it are still returned.
            e.printStackTrace();
        }
        return list;
    }



    /**
     * Field names mirror the keys of one record so that Gson can fill them. The int fields status,
     * type, residue and deduct stay 0 when their key is missing. smsdetails_id is the value handed
     * to the detail screen.
     */
    class Entity implements Serializable{

        private String smsdetails_id;
        private int status;
        private int type;
        private String phone;
        private String content;
        private String create_time;
        private String phones;
        private int residue;
        private int deduct;
        private String flow_no;

        public int getDeduct() {
            return deduct;
        }

        public void setDeduct(int deduct) {
            this.deduct = deduct;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getFlow_no() {
            return flow_no;
        }

        public void setFlow_no(String flow_no) {
            this.flow_no = flow_no;
        }

        public String getPhones() {
            return phones;
        }

        public void setPhones(String phones) {
            this.phones = phones;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getResidue() {
            return residue;
        }

        public void setResidue(int residue) {
            this.residue = residue;
        }

        private String smsorder_id;


        public String getSmsorder_id() {
            return smsorder_id;
        }

        public void setSmsorder_id(String smsorder_id) {
            this.smsorder_id = smsorder_id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        private String user_id;

        public String getSmsdetails_id() {
            return smsdetails_id;
        }

        public void setSmsdetails_id(String smsdetails_id) {
            this.smsdetails_id = smsdetails_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }



    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> mDataList;

        public void setDataList(List<Entity> list) {
            this.mDataList = list;
            // Notifying here lets callers refresh the ListView by passing in the list again, even
            // when it is the same list object.
            this.notifyDataSetChanged();
        }

        public MyAdapter(Context mContext, List<Entity> mDataList) {
            this.mContext = mContext;
            this.mDataList = mDataList;
        }


        @Override
        public int getCount() {
            // A null list shows as no rows instead of failing.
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
            if (view == null) {
                // A row view is inflated only when none is recycled; the ViewHolder in its tag
                // keeps the three TextViews for reuse.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Spaces are removed; a record without content shows none.
            viewHolder.tv_subtitle.setText(mDataList.get(i).getContent() == null ? "" : mDataList.get(i).getContent().replace(" ",""));
            viewHolder.tv_update_time.setText(mDataList.get(i).getCreate_time());
            // The count starts with a + sign. Type 2 switches it to -, while type 3 and any other
            // type keep +. Example: type 2 with deduct 5 shows -5, and type 1 with deduct 5 shows
            // +5.
            viewHolder.tvDeduct.setText("+" + mDataList.get(i).getDeduct());

            if (mDataList.get(i).getType() == 2) {
                viewHolder.tvDeduct.setText("-" + mDataList.get(i).getDeduct());
            } else if (mDataList.get(i).getType() == 3) {
                viewHolder.tvDeduct.setText("+" + mDataList.get(i).getDeduct());
            }

            return view;
        }

        class ViewHolder {
            TextView tv_update_time;
            TextView tv_subtitle;
            TextView tvDeduct;

            public ViewHolder(View view) {
                tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);
                tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
                tvDeduct = (TextView) view.findViewById(R.id.tv_deduct);

            }
        }
    }
}
