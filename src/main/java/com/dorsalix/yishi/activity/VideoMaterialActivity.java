/*
 * Builds a tabbed pager of material categories fetched from the server. onCreate prepares empty
 * title and fragment lists and calls GetTypeList, which posts type 2 to the type-list endpoint
 * asynchronously. On result code 01, the UI thread fills both lists from the data array and only
 * then attaches the adapter and the tab layout. Result code 06 returns early, and other codes
 * leave the screen without tabs.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.widget.ViewPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMaterialActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Filled together with mTitles, one fragment per category in server order.
     */
    List<Fragment> mList;
    List<String> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_material);
        mTabLayout = findViewById(R.id.mSubTabLayout);
        mViewPager = findViewById(R.id.mSubViewPager);
        mList = new ArrayList<>();
        mTitles = new ArrayList<>();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GetTypeList();
    }

    private void GetTypeList() {
        // A new client is created on every call to this method.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("type", "2");
        Request request = new Request.Builder().url(Config.GetTypeList).post(formBody.build())
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, which is why list and view
        // changes are posted with runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("janedoe", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in body and used for both logging
                // and parsing.
                String body = response.body().string();
                JsonFormat.i("GetTypeList", JsonFormat.format(body));
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optString("resultCode") != null & json.optString("resultCode").equals("06")) {
                        return;
                    }
                    if (json.optString("resultCode") == null ? false : true & json.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: a data array with entries A and B yields titles [A, B]
                                // and fragments getInstance(0, idA) and getInstance(1, idB); the
                                // index passed in is the tab position.
                                for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                                    mTitles.add(json.optJSONArray("data").optJSONObject(i).optString("name"));
                                    // The title and fragment for tab i come from the same data
                                    // element, which keeps mTitles and mList index-aligned.
                                    mList.add(MaterialFragment.getInstance(i,json.optJSONArray("data").optJSONObject(i).optString("materialtype_id")));
                                }
                                // The adapter is set after the loop so the pager sees the full
                                // lists. setupWithViewPager then builds the tabs from the
                                // adapter's pages.
                                ViewPagerAdapter mViewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(),mList,mTitles);
                                mViewPager.setAdapter(mViewPagerAdapter);
                                mTabLayout.setupWithViewPager(mViewPager);
                            }
                        });
                    } else {
                        if (json.optString("resultCode").equals("00")) {

                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the tabs stay empty.
                    e.printStackTrace();
                }


            }
        });
    }
}
