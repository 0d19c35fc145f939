/*
 * Shows the user's invite link and a list of invited accounts. The link is register_url with
 * appuser_id appended, both read from AppDataCache, and a button copies it to the clipboard. The
 * invited accounts come page by page from GetUserList. currentPage moves forward only after the
 * adapter accepts a page, so load-more asks for currentPage again, and pull refresh resets it to
 * one. The answer callback checks the result code itself: it closes the screen on an ended
 * session, shows rows on "01" and otherwise shows the server message.
 */
package com.dorsalix.yishi.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的邀请：邀请链接（register_url + appuser_id，同二维码邀请）和邀请到的账号列表（GetUserList）。
 */
public class MyInvitationActivity extends BaseActivity {
    /**
     * Next page to request. It starts at 1 and moves forward only inside GetUserList's answer.
     */
    int currentPage = 1;
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;
    SmartRefreshLayout refreshlayout;
    TextView tvLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation);
        tvLink = findViewById(R.id.tv_link);
        // The link is stored in the TextView, and the copy button later reads it back from there.
        tvLink.setText(AppDataCache.getInstance().getString("register_url") + AppDataCache.getInstance().getString("appuser_id"));
        refreshlayout = findViewById(R.id.refreshlayout);
        myAdapter = new MyAdapter();
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(myAdapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown in tvLink, which is the link set in onCreate.
                clip.setPrimaryClip(ClipData.newPlainText("invite", tvLink.getText().toString()));
                showToast("已复制至剪贴板");
            }
        });
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There is no increment here, because currentPage already points at the next page
                // after the last accepted answer.
                GetUserList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                GetUserList();
            }
        });
        GetUserList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void GetUserList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");
        // This callback sees the answer whatever its result code, so it stops both indicators
        // first and then branches on the code.
        post(Config.GetUserList, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                refreshlayout.finishRefresh();
                refreshlayout.finishLoadMore();
                // An ended session closes the screen without touching the list.
                if (sessionEnded(json)) {
                    finish();
                } else if (json.optString("resultCode").equals("01")) {
                    // For example, once page 1 is shown, currentPage becomes 2, so the next
                    // load-more asks for page 2. If show returns false, the same page is requested
                    // again next time.
                    if (myAdapter.show(json.optJSONArray("data"), currentPage == 1)) {
                        currentPage++;
                    }
                    // tv_nodata is visible only when no rows remain after this answer.
                    findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }

    /**
     * Read-only rows showing the nickname, phone and creation time of each invited account.
     */
    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_my_invitation);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.optString("nickname"));
            ((TextView) view.findViewById(R.id.tv_phone)).setText(item.optString("phone"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        }
    }
}
