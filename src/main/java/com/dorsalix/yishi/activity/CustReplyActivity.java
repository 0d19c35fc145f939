/*
 * Loads, once when the screen is created, the replies for the "smsdetails_id" passed in, and shows
 * them in a list. An empty view appears when no rows come back.
 */
package com.dorsalix.yishi.activity;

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

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 客户回复：一次短信发送（"smsdetails_id"）收到的上行回复。
 */
public class CustReplyActivity extends BaseActivity {
    /**
     * Holds the rows behind MyAdapter; the empty view is checked against its size after the load.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    View llEnpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_reply);
        llEnpty = findViewById(R.id.ll_enpty);
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(myAdapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GetUpList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void GetUpList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("smsdetails_id", getIntent().getStringExtra("smsdetails_id"));
        post(Config.GetUpList, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (sessionEnded(json)) {
                    return;
                }
                if (json.optString("resultCode").equals("01")) {
                    // Always a full replacement with true, because this screen has no paging.
                    myAdapter.show(json.optJSONArray("data"), true);
                    llEnpty.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }

    /**
     * Binds each reply row's mobile, content and creation time.
     */
    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_cust_reply);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_phone)).setText(item.optString("mobile"));
            ((TextView) view.findViewById(R.id.tv_content)).setText(item.optString("content"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        }
    }
}
