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
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;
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
 * 消息中心：消息列表（GetMessageList），点一条取详情（GetMessageDetail）并在对话框里显示。
 */
public class SystemMessageActivity extends BaseActivity {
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
        myAdapter = new MyAdapter(this);
        lvListView.setAdapter(myAdapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                builder.add("message_id", mDataList.get(i).optString("message_id"));
                post(Config.GetMessageDetail, builder);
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
                GetMessageList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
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
        post(Config.GetMessageList, builder);
    }

    private void post(final String url, FormBody.Builder builder) {
        mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                JsonFormat.i("GetMessage", JsonFormat.format(json));
                try {
                    final JSONObject object = new JSONObject(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishRefresh();
                            refreshlayout.finishLoadMore();
                            if (object.optString("resultCode").equals("06") || object.optString("resultCode").equals("03")) {
                                startActivity(new Intent(SystemMessageActivity.this, LoginActivity.class));
                                finish();
                            } else if (!object.optString("resultCode").equals("01")) {
                                showToast(object.optString("message"));
                            } else if (url.equals(Config.GetMessageDetail)) {
                                JSONObject data = object.optJSONObject("data");
                                TipDialog tipDialog = new TipDialog(SystemMessageActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                tipDialog.setTitle(data.optString("title"));
                                tipDialog.setMessage(data.optString("content") + "\n" + data.optString("create_time"));
                                tipDialog.setBtnSure("确定");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(0);
                            } else {
                                if (currentPage == 1) {
                                    mDataList.clear();
                                }
                                JSONArray array = object.optJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        mDataList.add(array.optJSONObject(i));
                                    }
                                    currentPage++;
                                }
                                myAdapter.notifyDataSetChanged();
                                findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {
        private Context mContext;

        MyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_system_message, null);
            }
            ((TextView) view.findViewById(R.id.tv_title)).setText(mDataList.get(position).optString("title"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(mDataList.get(position).optString("create_time"));
            return view;
        }
    }
}
