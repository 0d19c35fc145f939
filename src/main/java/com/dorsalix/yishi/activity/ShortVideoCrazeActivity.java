/*
 * Manages short-video keyword subscriptions: lists them, toggles each one on or off, and opens
 * AddCollectionActivity to add one for a chosen platform. The list reloads at start, after every
 * status change, and whenever a "ToRelash" broadcast arrives. The receiver is registered in
 * onCreate and removed in onDestroy, so reloads can also happen while the screen is not in front.
 * Each row's status button sends the opposite of its current status and then fetches the list
 * again instead of changing the row locally.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dorsalix.yishi.widget.SelectItemDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短视频爆粉：订阅列表（GetSubList），开启/关闭订阅（EditStatus）；添加订阅在 AddCollectionActivity，
 * 它成功后发 "ToRelash"，这里收到后重新获取列表。
 */
public class ShortVideoCrazeActivity extends BaseActivity {
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;

    /**
     * Ignores the intent's contents; any "ToRelash" broadcast just reloads the whole list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetSubList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_craze);
        // Matched by unregisterReceiver in onDestroy; removing either call would leave the pair
        // unbalanced.
        registerReceiver(receiver, new IntentFilter("ToRelash"));
        myAdapter = new MyAdapter();
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(myAdapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 抖音，1 快手（KS，source=2），2 火山（HS，source=3）
                SelectItemDialog dialog = new SelectItemDialog(ShortVideoCrazeActivity.this, new SelectItemDialog.ISelectItemListener() {
                    @Override
                    public void onSelectItem(String item, int position) {
                        // Position 0 sets both KS and HS to false, which selects the first
                        // platform; only one of the flags can be true.
                        Intent intent = new Intent(ShortVideoCrazeActivity.this, AddCollectionActivity.class);
                        intent.putExtra("HINT", "请输入关键词");
                        intent.putExtra("type", "1");
                        intent.putExtra("KS", position == 1);
                        intent.putExtra("HS", position == 2);
                        startActivity(intent);
                    }
                });
                dialog.setListItem(Arrays.asList("抖音", "快手", "火山"));
                dialog.show();
            }
        });
        GetSubList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Requests the whole list with no page parameter and hands the "data" array to the adapter.
     */
    private void GetSubList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        post(Config.GetSubList, builder, true, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                myAdapter.show(json.optJSONArray("data"), true);
                // Checked after show so the empty-state view reflects the list the adapter now
                // holds.
                findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_short_video_craze);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            // source 2 maps to 快手 and 3 to 火山; any other value, including a missing field (optInt
            // gives 0), shows 抖音.
            String source = item.optInt("source") == 2 ? "快手" : item.optInt("source") == 3 ? "火山" : "抖音";
            ((TextView) view.findViewById(R.id.tv_keywords)).setText(source + "：" + item.optString("keywords"));
            ((TextView) view.findViewById(R.id.tv_mate_words)).setText("触发词：" + item.optString("mate_words"));
            TextView tvStatus = view.findViewById(R.id.tv_status);
            // Only status 1 counts as open; any other value is shown as closed.
            tvStatus.setText(item.optInt("status") == 1 ? "已开启" : "已关闭");
            tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("session_id", AppDataCache.getInstance().getSessionId());
                    builder.add("subscribeset_id", item.optString("subscribeset_id"));
                    // Sends the opposite state: a row at status 1 sends "0", any other sends "1".
                    builder.add("status", item.optInt("status") == 1 ? "0" : "1");
                    post(Config.EditStatus, builder, true, new OnSuccess() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            showToast(json.optString("message"));
                            // The row is refreshed from the server, so the label changes only
                            // after the list comes back.
                            GetSubList();
                        }
                    });
                }
            });
        }
    }
}
