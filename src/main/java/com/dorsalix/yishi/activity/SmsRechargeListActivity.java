/*
 * Shows the user's recharge records as a paged list with pull-to-refresh and load-more. Each load
 * posts session_id and currentPage to Config.GetRechargeList. The callback parses the JSON on
 * OkHttp's worker thread and applies the results on the UI thread. For code 01, parserResponse
 * turns the rows into Entity objects, which either replace the list (page 1) or are appended to
 * it, and the adapter is notified; the empty view shows when the list ends up with no rows. Errors
 * and other codes go through loadFailed, and code 06 opens the login screen, with currentPage and
 * mDataList shared between the listener, the callbacks and the adapter.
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
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.scwang.smartrefresh.header.TaurusHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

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
 * Screen that owns the record list, its refresh layout and the paging state.
 */
public class SmsRechargeListActivity extends BaseActivity{
    SmartRefreshLayout refreshlayout;
    ListView lvListView;
    RelativeLayout llLoadingView;
    /**
     * Empty-state view, made visible only when a 01 load leaves mDataList with no rows.
     */
    LinearLayout llEnpty5;
    /**
     * One-based page number sent with every request; refresh resets it to 1 and load-more raises
     * it.
     */
    int currentPage = 1;
    /**
     * The single list of loaded rows; the adapter is given this same list, so clearing or
     * appending here changes what it shows.
     */
    private List<Entity> mDataList;
    private MyAdapter myAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_recharge_list);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshlayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        TaurusHeader mHeader = new TaurusHeader(SmsRechargeListActivity.this);
        // Pull-down header using the TaurusHeader style, tinted #217BFB.
        refreshlayout.setRefreshHeader(mHeader);
        refreshlayout.setPrimaryColors(Color.parseColor("#217BFB"));

        lvListView = (ListView) findViewById(R.id.lv_listView);
        llLoadingView = findViewById(R.id.ll_loadingView);
        llEnpty5 = (LinearLayout) findViewById(R.id.ll_enpty5);
        ImageView iv_shape_loading = (ImageView) findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);
        douYinLoadingDrawable.start();

        mDataList = new ArrayList<>();

        if (myAdapter == null) {
            // 初始化适配器
            myAdapter = new MyAdapter(this, mDataList);
        }

        // The overlay stays up until the first failure or response other than "06" hides it.
        llLoadingView.setVisibility(View.VISIBLE);
        lvListView.setAdapter(myAdapter);

        // First load, with currentPage still 1.
        GetRechargeList();
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page advances before the request is sent. It is stepped back if the
                // request fails, so the next load-more asks for the same page again.
                currentPage++;
                GetRechargeList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh asks for page 1 again, and a 01 reply for page 1 clears the list before
                // adding rows.
                currentPage = 1;
                GetRechargeList();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void GetRechargeList() {
        // A fresh client is built for every list request.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("currentPage", currentPage + "");
        final Request request = new Request.Builder()
                .url(Config.GetRechargeList)
                .post(formBody.build())
                .build();

        Call call = mOkHttpClient.newCall(request);
        // Callbacks arrive on an OkHttp worker thread; view and list changes are posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure a toast is shown, and both indicators and the overlay are
                // finished as on a "01" response.
                Log.i("wangshu", e.toString());
                loadFailed("网络错误");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseText = response.body().string();
                JsonFormat.i("GetRechargeList", JsonFormat.format(responseText));
                try {
                    JSONObject json = new JSONObject(responseText);
                    if (json.optString("resultCode") != null & json.optString("resultCode").equals("06")) {
                        // A 06 code starts LoginActivity and leaves the list and its indicators as
                        // they are.
                        startActivity(new Intent(SmsRechargeListActivity.this, LoginActivity.class));
                    } else if ((json.optString("resultCode") != null) && json.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both indicators are finished, whichever gesture started this
                                // load.
                                refreshlayout.finishRefresh();
                                refreshlayout.finishLoadMore();
                                llLoadingView.setVisibility(View.GONE);
                                // Page 1 replaces the rows and later pages append: a refresh
                                // returning 3 rows leaves 3, and a following load-more returning 3
                                // more leaves 6.
                                if (currentPage == 1) {
                                    mDataList.clear();
                                }
                                // The reply text is parsed a second time by parserResponse to turn
                                // its data array into rows.
                                mDataList.addAll(parserResponse(responseText));
                                // Passing the same list back just triggers notifyDataSetChanged.
                                myAdapter.setDataList(mDataList);
                                // Checks the whole list, so a later page that brings no rows keeps
                                // earlier rows visible and the empty view hidden.
                                if (mDataList.size() == 0) {
                                    llEnpty5.setVisibility(View.VISIBLE);
                                } else {
                                    llEnpty5.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // Other codes hand the server's message to loadFailed.
                        loadFailed(json.optString("message"));
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed is handled like a network error.
                    e.printStackTrace();
                    loadFailed("网络错误");
                }
            }
        });
    }

    /**
     * A load that brings no rows ends both indicators and the overlay, steps a load-more's page
     * back and shows the message.
     */
    private void loadFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshlayout.finishRefresh();
                refreshlayout.finishLoadMore();
                llLoadingView.setVisibility(View.GONE);
                // Only load-more pages are stepped back: a failed load of page 3 returns to 2,
                // while a failed refresh stays at 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                showToast(message);
            }
        });
    }
    /**
     * Turns a reply's data array into Entity rows with Gson; an empty reply, a missing data array
     * or an empty one gives an empty list.
     */
    public List<Entity> parserResponse(String data) {
        List<Entity> mList = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(data)) {
            return mList;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return mList;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is serialized back to text and mapped by Gson onto Entity's field
                // names.
                String infoStr = jsonArray.optJSONObject(i).toString();
                Entity entity = gson.fromJson(infoStr, Entity.class);
                mList.add(entity);
            }
        } catch (Exception e) {
            // On a failure such as an element that is not an object, the rows parsed before it are
            // still returned.
            e.printStackTrace();
        }
        return mList;
    }
    /**
     * Adapter that draws one recharge record per row, read straight from dataList by position.
     */
    public class MyAdapter extends BaseAdapter {
        private List<Entity> dataList;
        private Context mContext;

        public MyAdapter(Context ctx, List<Entity> dataList) {
            mContext = ctx;
            this.dataList = dataList;
        }

        /**
         * Replaces the list reference and redraws the rows.
         */
        public void setDataList(List<Entity> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as no rows.
            return dataList == null ? 0 : dataList.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is given, and keeps its looked-up children
            // in a ViewHolder tag for reuse.
            if (view == null) {
                // 获取视图
                view = LayoutInflater.from(mContext).inflate(R.layout.item_recharge, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Only pay_way 1 and 2 set the price line and icon: 1 sets the Alipay text and icon, 2
            // the WeChat ones.
            if (dataList.get(position).getPay_way()==1) {
                // The price is cast to int, which drops the fraction: 30.0 shows as 30 and 29.9 as
                // 29.
                viewHolder.tvPrice.setText("支付宝充值"+(int) dataList.get(position).getPrice()+"元");
                viewHolder.ivIv.setImageResource(R.drawable.zhifub);
            } else if (dataList.get(position).getPay_way()==2) {
                viewHolder.tvPrice.setText("微信充值"+(int) dataList.get(position).getPrice()+"元");
                viewHolder.ivIv.setImageResource(R.drawable.weixing);
            }

            viewHolder.tvPayTime.setText(dataList.get(position).getPay_time());
            // Shows the record's number with a plus sign, e.g. 100 as +100.
            viewHolder.tvDeduct.setText("+"+dataList.get(position).getNumber());
            return view;
        }

        /**
         * Holds the four child views of a row so that recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView ivIv;
            TextView tvPrice;
            TextView tvPayTime;
            TextView tvDeduct;

            ViewHolder(View convertView) {
                ivIv = (ImageView) convertView.findViewById(R.id.iv_iv);
                tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                tvPayTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
                tvDeduct = (TextView) convertView.findViewById(R.id.tv_deduct);
            }
        }
    }

    /**
     * One recharge record as Gson reads it; the JSON keys number, price, flow_no, pay_way and
     * pay_time fill the fields of the same names.
     */
    class Entity implements Serializable {
        private int number;
        private double price;
        private String flow_no;
        private int pay_way;
        private String pay_time;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getFlow_no() {
            return flow_no;
        }

        public void setFlow_no(String flow_no) {
            this.flow_no = flow_no;
        }

        public int getPay_way() {
            return pay_way;
        }

        public void setPay_way(int pay_way) {
            this.pay_way = pay_way;
        }

        public String getPay_time() {
            return pay_time;
        }

        public void setPay_time(String pay_time) {
            this.pay_time = pay_time;
        }


    }
}
