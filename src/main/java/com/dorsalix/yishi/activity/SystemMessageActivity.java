/*
 * Shows a paged list of system messages with pull-to-refresh and load-more. currentPage is the
 * next page to request: refresh resets it to 1, and it advances only when the adapter reports that
 * a page was shown. Tapping a row fetches that message's detail and shows title, content and time
 * in a TipDialog with a single confirm button. The answered hook ends both refresh animations.
 */
package com.dorsalix.yishi.activity;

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
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心：消息列表（GetMessageList），点一条取详情（GetMessageDetail）并在对话框里显示。
 */
public class SystemMessageActivity extends BaseActivity {
    /**
     * Next page to request; starts at 1 and is reset to 1 by pull-to-refresh.
     */
    int currentPage = 1;
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;
    SmartRefreshLayout refreshlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        refreshlayout = findViewById(R.id.refreshlayout);
        ListView lvListView = findViewById(R.id.lv_listView);
        myAdapter = new MyAdapter();
        lvListView.setAdapter(myAdapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                // The id comes from the list row at the tapped position, so the detail always
                // matches the row the user touched.
                builder.add("message_id", mDataList.get(position).optString("message_id"));
                post(Config.GetMessageDetail, builder, true, new OnSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JSONObject data = json.optJSONObject("data");
                        // The confirm listener does nothing, so the button only closes the dialog,
                        // if TipDialog closes itself.
                        TipDialog tipDialog = new TipDialog(SystemMessageActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        tipDialog.setTitle(data.optString("title"));
                        tipDialog.setMessage(data.optString("content") + "\n" + data.optString("create_time"));
                        tipDialog.setBtnSure("确定");
                        tipDialog.show();
                        tipDialog.setBtnOnlySure(View.VISIBLE);
                    }
                });
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more reuses currentPage, which already points one past the last page that
                // was shown.
                GetMessageList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting first makes the request ask for page 1, and show receives true for it.
                currentPage = 1;
                GetMessageList();
            }
        });
        GetMessageList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void GetMessageList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");
        post(Config.GetMessageList, builder, true, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                // For example, after page 1 shows, currentPage becomes 2; if show returns false,
                // the counter stays and load-more asks for the same page again.
                if (myAdapter.show(json.optJSONArray("data"), currentPage == 1)) {
                    currentPage++;
                }
                findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Stops both the refresh and load-more animations, since this screen doesn't track which
     * gesture started the request.
     */
    @Override
    protected void answered() {
        refreshlayout.finishRefresh();
        refreshlayout.finishLoadMore();
    }

    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_system_message);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(mDataList.get(position).optString("title"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(mDataList.get(position).optString("create_time"));
        }
    }
}
