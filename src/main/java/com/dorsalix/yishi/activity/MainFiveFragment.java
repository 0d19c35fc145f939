/*
 * Two-tab page: an industry list loaded from Config.GetFirmAll and a my-releases pane hosted in a
 * child fragment. onClick serves both tab labels, recoloring them and swapping which container is
 * visible. The list keeps two parallel lists: mDataList holds raw rows and names holds only
 * firm_name for the ArrayAdapter. A tapped index is used in both lists. The request runs on its
 * own OkHttpClient and posts list updates to the UI thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.JsonFormat;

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
 * 商机：行业库（GetFirmAll），点行业进该行业商机（MarketTypeActivity）；我的发布（ReleaseFrament）。
 * 我的发布在第一次切过去时才创建，它的 06 会跳登录。
 */
public class MainFiveFragment extends BaseWorkerFragment implements View.OnClickListener {
    View view;
    TextView tvHyk, tvWdfb;
    /**
     * Parallel to names, so index i in each refers to the same firm, which the item click relies
     * on.
     */
    List<JSONObject> mDataList = new ArrayList<>();
    List<String> names = new ArrayList<>();
    /**
     * Backed directly by names, so changes to that list appear only after notifyDataSetChanged.
     */
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_five, null);
        tvHyk = view.findViewById(R.id.tv_hyk);
        tvWdfb = view.findViewById(R.id.tv_wdfb);
        tvHyk.setOnClickListener(this);
        tvWdfb.setOnClickListener(this);

        ListView lvListView = view.findViewById(R.id.lv_listView);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_main_five, names);
        lvListView.setAdapter(adapter);
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                startActivity(new Intent(getActivity(), MarketTypeActivity.class)
                        .putExtra("firm_id", mDataList.get(index).optString("firm_id"))
                        .putExtra("Name", mDataList.get(index).optString("firm_name")));
            }
        });
        GetFirmAll();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click other than tv_wdfb is treated as the industry tab, since only the two tab
        // labels use this listener.
        boolean release = v.getId() == R.id.tv_wdfb;
        tvHyk.setTextColor(Color.parseColor(release ? "#95989E" : "#217BFB"));
        tvWdfb.setTextColor(Color.parseColor(release ? "#217BFB" : "#95989E"));
        view.findViewById(R.id.lv_listView).setVisibility(release ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.fl_release).setVisibility(release ? View.VISIBLE : View.GONE);
        // The release fragment is added once. The findFragmentById check keeps later tab switches
        // from stacking another copy, and the existing one is only hidden.
        if (release && getChildFragmentManager().findFragmentById(R.id.fl_release) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_release, ReleaseFrament.getInstance(0)).commit();
        }
    }

    private void GetFirmAll() {
        // A new client is created for each call and stored in the inherited mOkHttpClient field.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetFirmAll).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, and only the list changes are
                // posted to the main thread.
                final String json = response.body().string();
                JsonFormat.i("GetFirmAll", JsonFormat.format(json));
                // This relies on the fragment still being attached when the reply arrives, since
                // getActivity() is used to reach the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray array = new JSONObject(json).optJSONArray("data");
                            // Both lists are cleared together and refilled in the same loop to
                            // keep their indexes aligned. A reply without a data array leaves them
                            // empty.
                            mDataList.clear();
                            names.clear();
                            for (int i = 0; array != null && i < array.length(); i++) {
                                mDataList.add(array.optJSONObject(i));
                                names.add(array.optJSONObject(i).optString("firm_name"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Malformed JSON leaves both lists as they were, because parsing fails
                            // before either clear runs.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
