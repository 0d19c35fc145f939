/*
 * Home tab listing articles from Config.GetIndexList, with pull-to-refresh, load-more and a scan
 * button. A receiver registered against the host activity in onCreateView and removed in onDestroy
 * handles scroll-to-top and rescanning. Paging advances currentPage only after a reply returns
 * rows, so load-more just re-requests the current value. Each reply stops both refresh indicators
 * before it is parsed.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.JsonFormat;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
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
 * 首页：首页文章列表（GetIndexList），点文章进详情；扫一扫（结果由 MainActivity 的 onActivityResult 按请求码 1 处理）。
 * 双击首页标签的 "TOP" 广播回到顶部；扫码登录页 "重新扫描" 的 "Scan" 广播再次扫码。
 */
public class MainHomeFragment extends BaseWorkerFragment {
    View view;
    ListView lvListView;
    SmartRefreshLayout refreshlayout;
    /**
     * Next page to fetch, one past the last page that returned rows. Example: after pages 1 and 2
     * both return rows, it holds 3.
     */
    int currentPage = 1;
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;

    /**
     * Registered on the activity rather than the fragment, so unregistering must also go through
     * getActivity().
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added to the filter are delivered here.
            if (intent.getAction().equals("TOP")) {
                lvListView.setSelection(0);
            } else if (intent.getAction().equals("Scan")) {
                startScan();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_home, null);
        lvListView = view.findViewById(R.id.lv_listView);
        refreshlayout = view.findViewById(R.id.refreshlayout);
        myAdapter = new MyAdapter(getActivity());
        lvListView.setAdapter(myAdapter);

        IntentFilter filter = new IntentFilter("TOP");
        filter.addAction("Scan");
        // This registration is paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(receiver1, filter);

        view.findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                // type is read with optInt, so a missing field passes 0 to the details screen.
                JSONObject item = mDataList.get(index);
                startActivity(new Intent(getActivity(), ArticleDetailsActivity.class)
                        .putExtra("article_id", item.optString("article_id"))
                        .putExtra("cover_img", item.optString("cover_img"))
                        .putExtra("title", item.optString("title"))
                        .putExtra("type", item.optInt("type")));
            }
        });
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Unlike refresh, load-more keeps currentPage, because it was already advanced
                // when the previous reply returned rows.
                GetIndexList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // This resets paging. The list is cleared only when the page-1 reply arrives, so
                // old rows stay visible in the meantime.
                currentPage = 1;
                GetIndexList();
            }
        });
        GetIndexList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver1);
    }

    // 在宿主 Activity 上启动，结果回到 MainActivity.onActivityResult（请求码 1，SCAN_RESULT）
    private void startScan() {
        ScanUtil.startScan(getActivity(), 1, new HmsScanAnalyzerOptions.Creator().create());
    }

    private void GetIndexList() {
        // A fresh client is used for each request and stored in the inherited mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");
        Request request = new Request.Builder().url(Config.GetIndexList).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                JsonFormat.i("GetIndexList", JsonFormat.format(json));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The indicators stop before parsing, so they also end when the JSON is
                        // malformed.
                        refreshlayout.finishRefresh();
                        refreshlayout.finishLoadMore();
                        // 未登录（06）由"我的"页跳登录，这里只显示空列表
                        try {
                            JSONArray array = new JSONObject(json).optJSONArray("data");
                            // Page 1 replaces the list, and later pages append.
                            if (currentPage == 1) {
                                mDataList.clear();
                            }
                            // currentPage advances only for a non-empty page, so after an empty
                            // page 3 it stays 3 and the next load-more asks for page 3 again.
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    mDataList.add(array.optJSONObject(i));
                                }
                                currentPage++;
                            }
                            myAdapter.notifyDataSetChanged();
                            // The no-data label depends on the whole list, not on the latest page.
                            view.findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills item_main_home rows from mDataList with a cover image loaded by Glide, the title and
     * the browse count.
     */
    class MyAdapter extends JsonRowsAdapter {
        private Context mContext;

        MyAdapter(Context context) {
            super(mDataList, R.layout.item_main_home);
            mContext = context;
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            // Glide is tied to the context passed at construction, which is the host activity.
            Glide.with(mContext).load(item.optString("cover_img")).into((ImageView) view.findViewById(R.id.iv_cover));
            ((TextView) view.findViewById(R.id.tv_title)).setText(item.optString("title"));
            ((TextView) view.findViewById(R.id.tv_browse)).setText("浏览  " + item.optInt("browse_num"));
        }
    }
}
