/*
 * Submits a pasted video link to Config.DelDyWatermark and lists past conversions page by page
 * from Config.GetUserTransRecord. A submit reply, clearing all records and pull-to-refresh each
 * set currentPage to 1 and reload, while load-more increments it first. mDataList is handed to the
 * adapter and is also read by the row click handler and the empty-state check. The answered
 * override stops both the pull-refresh and load-more indicators.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 视频去水印：粘贴链接提交 DelDyWatermark，下方是转换记录（GetUserTransRecord），
 * 点一条记录播放/下载去水印后的视频，右上角清空记录（DelUserTransform）。
 */
public class LinksExtractorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page sent with the next GetUserTransRecord call. Its comparison with 1 is passed to show as
     * the second argument.
     */
    int currentPage = 1;
    private List<JSONObject> mDataList = new ArrayList<>();
    /**
     * Built in a field initializer, so its constructor reads mDataList from the outer instance.
     * mDataList must stay declared above this line, because initializers run in order and it would
     * still be null otherwise.
     */
    private MyAdapter myAdapter = new MyAdapter();
    SmartRefreshLayout refreshlayout;
    EditText etUrl;
    /**
     * Empty-state view, made visible whenever mDataList is empty after a load.
     */
    View llEnpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links_extractor);
        etUrl = findViewById(R.id.et_url);
        llEnpty = findViewById(R.id.ll_enpty);
        refreshlayout = findViewById(R.id.refreshlayout);
        ListView lvListView = findViewById(R.id.lv_listView);
        lvListView.setAdapter(myAdapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDataList directly, which relies on the ListView having no
                // header views added.
                startActivity(new Intent(LinksExtractorActivity.this, VideoDetailsActivity.class)
                        .putExtra("url", mDataList.get(position).optString("video_url")));
            }
        });
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so a load-more reply with no rows still
                // leaves currentPage one higher.
                currentPage++;
                GetUserTransRecord();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                GetUserTransRecord();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.tv_extract).setOnClickListener(this);
        GetUserTransRecord();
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
            case R.id.tv_extract:
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                // The link is sent as entered. No client-side empty check happens on this path.
                builder.add("url", etUrl.getText().toString());
                post(Config.DelDyWatermark, builder, new OnSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        showToast(json.optString("message"));
                        // After a conversion reply the list is fetched again from page 1.
                        currentPage = 1;
                        GetUserTransRecord();
                    }
                });
                break;
            case R.id.tv_right:
                TipDialog tipDialog = new TipDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button sends the request. No record ids are included,
                        // only the session id.
                        if (v.getId() == R.id.dialog_btn_sure) {
                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("session_id", AppDataCache.getInstance().getSessionId());
                            post(Config.DelUserTransform, builder, new OnSuccess() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    showToast(json.optString("message"));
                                    currentPage = 1;
                                    GetUserTransRecord();
                                }
                            });
                        }
                    }
                });
                tipDialog.setMessage("是否清空全部转换记录？");
                tipDialog.setBtnSure("确定");
                tipDialog.setBtnCancel("取消");
                tipDialog.show();
                break;
        }
    }

    private void GetUserTransRecord() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");
        post(Config.GetUserTransRecord, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                // show receives the data array and whether this is page 1. The empty check runs
                // afterwards on mDataList, so it reflects the list as the adapter left it.
                myAdapter.show(json.optJSONArray("data"), currentPage == 1);
                llEnpty.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void answered() {
        refreshlayout.finishRefresh();
        refreshlayout.finishLoadMore();
    }

    /**
     * Binds each record's title, converted video_url and create_time into item_links_extractor
     * rows.
     */
    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_links_extractor);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(item.optString("title"));
            ((TextView) view.findViewById(R.id.tv_url)).setText(item.optString("video_url"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        }
    }
}
