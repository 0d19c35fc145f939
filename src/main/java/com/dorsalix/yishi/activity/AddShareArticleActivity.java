/*
 * Shows two tab pages in a ViewPager, each a ShareArtFragment created with index 0 or 1, and links
 * a TabLayout to the pager so the tabs take their titles from the adapter.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.dorsalix.yishi.widget.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐文章：两个 ShareArtFragment 标签页（推广文章 / 我的文章），它们读本页的 "recommend_article"。
 */
public class AddShareArticleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share_article);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fragments and titles are paired by position, so both lists must keep the same length and
        // order; index 0 is the left tab.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(ShareArtFragment.getInstance(0));
        fragments.add(ShareArtFragment.getInstance(1));
        List<String> titles = new ArrayList<>();
        titles.add("推广文章");
        titles.add("我的文章");
        ViewPager viewPager = findViewById(R.id.mSubViewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.mSubTabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }
}
