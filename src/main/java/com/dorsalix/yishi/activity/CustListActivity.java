/*
 * Shows a paged list of customers for the "status" passed in. Pull-to-refresh resets currentPage
 * to 1, load-more increments it, and ClientGetList sends whatever page is current. The adapter's
 * show receives true only for page 1. Tapping a row opens ManageDetailsActivity with that row's
 * phone and customer_id.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 某一状态（"status"）的客户列表，标题来自 "TITLE"；点一行打开客户详情。
 */
public class CustListActivity extends BaseActivity {
    /**
     * This 1-based page counter is shared by refresh, load-more and the request body.
     */
    int currentPage = 1;
    /**
     * Holds the rows behind MyAdapter; the empty view is decided from its size after each load.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    SmartRefreshLayout refreshlayout;
    View llEnpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_list);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        llEnpty = findViewById(R.id.ll_enpty);
        refreshlayout = findViewById(R.id.refreshlayout);
        ListView lvListView = findViewById(R.id.lv_listView);
        lvListView.setAdapter(myAdapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(CustListActivity.this, ManageDetailsActivity.class)
                        .putExtra("Phone", mDataList.get(position).optString("phone"))
                        .putExtra("customer_id", mDataList.get(position).optString("customer_id")));
            }
        });
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so ClientGetList asks for the next one;
                // for example, 1 becomes 2.
                currentPage++;
                ClientGetList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                ClientGetList();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClientGetList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void ClientGetList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("status", getIntent().getStringExtra("status"));
        builder.add("currentPage", currentPage + "");
        post(Config.ClientGetList, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                // Both indicators are stopped first so the spinner ends even when the session has
                // ended or the server returns an error.
                refreshlayout.finishRefresh();
                refreshlayout.finishLoadMore();
                if (sessionEnded(json)) {
                    return;
                }
                if (json.optString("resultCode").equals("01")) {
                    myAdapter.show(json.optJSONArray("data"), currentPage == 1);
                    // mDataList is the adapter's own list, so the empty view reflects every page
                    // loaded so far, not just the latest reply.
                    llEnpty.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }

    /**
     * Binds each row of mDataList to the name, phone and creation time.
     */
    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_cust_list);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.optString("true_name"));
            ((TextView) view.findViewById(R.id.tv_phone)).setText(item.optString("phone"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        }
    }
}
