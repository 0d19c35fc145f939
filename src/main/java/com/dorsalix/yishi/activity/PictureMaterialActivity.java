/*
 * Shows picture material as tabs, one per material category returned by the server. The category
 * list is requested once when the screen is created. Each category becomes a MaterialFragment,
 * built from its position and its materialtype_id. Titles and fragments are collected in matching
 * order, and only then is the ViewPager given its adapter and linked to the TabLayout.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.dorsalix.yishi.widget.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片素材：VideoMaterialActivity 的图片版，每个素材分类一个 MaterialFragment 标签页。
 */
public class PictureMaterialActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Kept parallel to mList: the title at index i labels the fragment at index i, so both must be
     * appended together.
     */
    List<Fragment> mList = new ArrayList<>();
    List<String> mTitles = new ArrayList<>();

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
        // Tabs appear only after this asynchronous request answers; until then the pager has no
        // adapter.
        GetTypeList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    /**
     * Sends type=1 to the type-list endpoint; any resultCode other than "01" leaves the screen
     * without tabs.
     */
    private void GetTypeList() {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("type", "1");
        post(Config.GetTypeList, formBody.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (!json.optString("resultCode").equals("01")) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                // For data such as [{name:"A", materialtype_id:"7"}], this adds title "A" and
                // MaterialFragment.getInstance(0, "7").
                for (int i = 0; i < data.length(); i++) {
                    mTitles.add(data.optJSONObject(i).optString("name"));
                    mList.add(MaterialFragment.getInstance(i, data.optJSONObject(i).optString("materialtype_id")));
                }
                // The adapter is set after the loop so it receives the full lists;
                // setupWithViewPager then builds one tab per adapter title.
                mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mList, mTitles));
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }
}
