/*
 * Shows one clue's detail screen: the header is filled from the avatar, nickname and source extras
 * sent by CluesActivity, and a ViewPager holds the clue's tabs, built here from a single
 * AccessRecordFragment. Tab clicks move the pager, and switchTab restyles the two tab labels for a
 * chosen page.
 */
package com.dorsalix.yishi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.MainPagerAdapter;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.ScreenUtil;

import java.util.ArrayList;

public class CluesDetailsActivity extends BaseActivity implements View.OnClickListener {
    //顶部切换
    LinearLayout viewLine;
    TextView tv_one;
    TextView tv_two;
    ViewPager vp_ViewPager;
    private ArrayList<Fragment> mFragments;
    MainPagerAdapter mMainPagerAdapter;

    ImageView riv_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clues_details);


        findViewById(R.id.iv_back).setOnClickListener(this);

        findViewById(R.id.tv_one).setOnClickListener(this);
        findViewById(R.id.tv_two).setOnClickListener(this);


        viewLine = (LinearLayout) findViewById(R.id.view_line);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);


        riv_avatar = (ImageView) findViewById(R.id.account_riv_avatar);
        Glide.with(this).load(getIntent().getStringExtra("riv_avatar")).into(riv_avatar);
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("nickname"));

        // The source extra is the string form of the int code, which CluesActivity always sends;
        // 1, 2 and 3 get a label and other values leave the view as inflated.
        if(getIntent().getStringExtra("source").equals("1")){
            ((TextView) findViewById(R.id.source)).setText("来自名片");
        }else if(getIntent().getStringExtra("source").equals("2")){
            ((TextView) findViewById(R.id.source)).setText("来自文章");
        }else if(getIntent().getStringExtra("source").equals("3")){
            ((TextView) findViewById(R.id.source)).setText("来自资料库");
        }

        mFragments = new ArrayList<>();
        mFragments.add(new AccessRecordFragment());

        vp_ViewPager = (ViewPager) findViewById(R.id.vp_ViewPager);
        //viewpager加载adapter
        vp_ViewPager.setOffscreenPageLimit(mFragments.size());
        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mMainPagerAdapter.setFragments(mFragments);
        vp_ViewPager.setAdapter(mMainPagerAdapter);


        LinearLayout.LayoutParams cursor_Params = (LinearLayout.LayoutParams) viewLine.getLayoutParams();
        // The cursor is a third of one tab's width and starts one cursor width in, which centers
        // it in the first tab; with one fragment on a 1080 px screen it is 360 px wide with a 360
        // px left margin.
        cursor_Params.width = ScreenUtil.getScreenWidth() / mFragments.size() / 3;
        cursor_Params.setMargins(cursor_Params.width, 0, 0, 0);
        viewLine.setLayoutParams(cursor_Params);

    }


    /**
     * Enlarges and colors the label for position 0 or 1 and greys the other, then moves the pager;
     * other positions only move the pager.
     */
    private void switchTab(int position) {
        if (position == 0) {
            tv_one.setTextSize(14.0f);
            tv_two.setTextSize(12.0f);
            tv_one.setTextColor(Color.parseColor("#217BFB"));
            tv_two.setTextColor(Color.parseColor("#666666"));
        } else if (position == 1) {
            tv_one.setTextSize(12.0f);
            tv_two.setTextSize(14.0f);
            tv_one.setTextColor(Color.parseColor("#666666"));
            tv_two.setTextColor(Color.parseColor("#217BFB"));
        }
        vp_ViewPager.setCurrentItem(position, true);
        mMainPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();


                break;
            case R.id.tv_one:
                // tv_one goes to page 0 with the default animation and without restyling the
                // labels.
                vp_ViewPager.setCurrentItem(0);
                break;

        }
    }


}
