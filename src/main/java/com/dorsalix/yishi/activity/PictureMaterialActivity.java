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
import com.dorsalix.yishi.utils.UtilsStyle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片素材：VideoMaterialActivity 的图片版，每个素材分类一个 MaterialFragment 标签页。
 */
public class PictureMaterialActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    List<Fragment> mList = new ArrayList<>();
    List<String> mTitltes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_material);
        mTabLayout = findViewById(R.id.mSubTabLayout);
        mViewPager = findViewById(R.id.mSubViewPager);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GetTypeList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void GetTypeList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("type", "1");
        Request request = new Request.Builder().url(Config.GetTypeList).post(formBody.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("GetTypeList", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                JsonFormat.i("GetTypeList", JsonFormat.format(body));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            if (!json.optString("resultCode").equals("01")) {
                                return;
                            }
                            JSONArray data = json.optJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                mTitltes.add(data.optJSONObject(i).optString("name"));
                                mList.add(MaterialFragment.getInstance(i, data.optJSONObject(i).optString("materialtype_id")));
                            }
                            mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mList, mTitltes));
                            mTabLayout.setupWithViewPager(mViewPager);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
