/*
 * Shows article categories as swipeable pages, with up to three tab labels and an indicator line
 * that slides under them. onCreate wires the views and click handling, then posts the session id
 * to the category endpoint. The response, parsed on the UI thread, builds one ArticleFragment per
 * category, labels the first three tabs, sizes the indicator, and only then installs the pager
 * adapter and page listener. switchTab and the scroll tracking depend on mFragments and
 * mMainPagerAdapter as filled in that callback. The right-hand button opens a bottom sheet that
 * leads to two further article screens.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.MainPagerAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.ScreenUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.dorsalix.yishi.widget.BottomDialog_article;
import com.orhanobut.logger.Logger;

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

public class ArticleActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private LinearLayout viewLine;
    private TextView tv_one,tv_two,tv_three;
    /**
     * One fragment per category in server order, so a list index equals both the pager position
     * and the tab index.
     */
    private ArrayList<Fragment> mFragments;
    private MainPagerAdapter mMainPagerAdapter;
    /**
     * Kept in a field so the item listener created with it can dismiss it.
     */
    BottomDialog_article bottomDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        viewPager = findViewById(R.id.vp_ViewPager);
        mFragments = new ArrayList<>();
        tv_one=findViewById(R.id.tv_one);
        tv_two=findViewById(R.id.tv_two);
        tv_three=findViewById(R.id.tv_three);
        viewLine=findViewById(R.id.view_line);
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        // The request is asynchronous, so the pager stays without an adapter and the indicator
        // stays unsized until the response is handled.
        GetArticleclassList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every visit, not just the first, so the status bar style is set each time this
        // screen becomes visible.
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_one:
                // Tab labels map to pager positions 0, 1 and 2 in the same order as the categories
                // in the response.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_two:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_three:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.tv_right:
                // A new dialog is built on each tap; each handled item dismisses it before
                // starting the next screen.
                bottomDialog = new BottomDialog_article(ArticleActivity.this, new BottomDialog_article.ClickListener() {
                    @Override
                    public void onClick(int viewId) {
                        switch (viewId) {
                            case R.id.ll_facebook:

                                bottomDialog.dismiss();
                                startActivity(new Intent(ArticleActivity.this, ReprintedArticlesActivity.class));
                                break;
                            case R.id.ll_qq:
                                bottomDialog.dismiss();
                                startActivity(new Intent(ArticleActivity.this, WriteAnArticleActivity.class));
                                break;
                        }
                    }
                });
                bottomDialog.show();
                break;
        }
    }

    /**
     * 获取分类
     */
    private void GetArticleclassList() {
        // mOkHttpClient is inherited from BaseActivity and is replaced by a fresh client on every
        // call here.
        mOkHttpClient = new OkHttpClient();
        /**
         * 获取分类列表接口 Post 请求
         */
        FormBody.Builder builder = new FormBody.Builder();
        // The session id is the only form field sent with the request.
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetClassList).post(builder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, which is why every toast and view
        // change is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                ArticleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络错误");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread; string() consumes it, so it is
                // read once and passed into the UI runnable.
                final String str = response.body().string();
                Logger.json(str);
                ArticleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> classList = new ArrayList<>();
                        List<String> classList_id = new ArrayList<>();
                        try {
                            JSONObject obj = new JSONObject(str);
                            // Either result code sends the user to LoginActivity, and no tabs or
                            // pages are built.
                            if (obj.optString("resultCode").equals("06") || obj.optString("resultCode").equals("03")) {
                                startActivity(new Intent(ArticleActivity.this, LoginActivity.class));
                            } else if (obj.optJSONArray("data") == null) {
                                showToast(obj.optString("message"));
                            } else {
                                // Every category gets a fragment, but only the first three get a
                                // tab label; a fourth category is still a page you can swipe to.
                                for (int i = 0; i < obj.optJSONArray("data").length(); i++) {
                                    classList.add(obj.optJSONArray("data").optJSONObject(i).optString("classification"));
                                    classList_id.add(obj.optJSONArray("data").optJSONObject(i).optString("articleclassification_id"));
                                    // The fragment receives its category id and its position
                                    // index.
                                    mFragments.add(ArticleFragment.getInstance(classList_id.get(i),i));
                                    if (i==0){
                                        tv_one.setText(classList.get(0));
                                    }else if (i==1){
                                        tv_two.setText(classList.get(1));
                                    }else if (i==2){
                                        tv_three.setText(classList.get(2));
                                    }
                                }
                                // Keeping as many offscreen pages as there are categories means no
                                // page is destroyed while swiping between them.
                                viewPager.setOffscreenPageLimit(mFragments.size());
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewLine.getLayoutParams();
                                // Indicator width is a third of one tab's slot, and the left
                                // margin equals that width, so the line sits centred under the
                                // first tab. With a 1080 px screen and 3 categories, the slot is
                                // 360 px and the line is 120 px wide at 120 px offset. With no
                                // category there is no tab to mark, and the line has no width.
                                lp.width = mFragments.isEmpty() ? 0 : ScreenUtil.getScreenWidth() / mFragments.size() / 3;
                                lp.setMargins(lp.width, 0, 0, 0);
                                viewLine.setLayoutParams(lp);
                                // The line is shown only after its width and margin are set, so it
                                // never appears at its layout default size.
                                viewLine.setVisibility(View.VISIBLE);
                                mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                                mMainPagerAdapter.setFragments(mFragments);
                                viewPager.setAdapter(mMainPagerAdapter);
                                // Added once, when the response arrives; scroll tracking and tab
                                // colouring start only from then.
                                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
                                        // The indicator follows the swipe in proportion to page
                                        // position plus offset. On a 1080 px screen with 3 pages,
                                        // halfway from page 0 to 1 gives 0.5 * 360 = 180 px.
                                        int leftMargin = (int) ((position + positionOffset) * ScreenUtil.getScreenWidth() / mFragments.size());
                                        View parent = (View) viewLine.getParent();
                                        // scrollTo with a negative x moves the parent's content
                                        // right, so the line shifts by leftMargin on top of its
                                        // fixed margin; settled on page 1 of 3 on a 1080 px
                                        // screen, it moves 360 px right.
                                        int curScrollX = -leftMargin;
                                        parent.scrollTo(curScrollX, viewLine.getScrollY());
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // Recolours the labels for the page that became current,
                                        // whether it was reached by swiping or by tapping a tab.
                                        switchTab(position);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, with no toast, so the screen
                            // stays without tabs.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });




    }

    /**
     * Colours the selected label blue and the others grey; positions above 2 leave all colours as
     * they were.
     */
    private void switchTab(int position) {
        // Re-selects the page that is already current, then refreshes the adapter so the pages are
        // re-queried.
        viewPager.setCurrentItem(position, true);
        mMainPagerAdapter.notifyDataSetChanged();
        if (position == 0) {
            tv_one.setTextColor(Color.parseColor("#217BFB"));
            tv_two.setTextColor(Color.parseColor("#666666"));
            tv_three.setTextColor(Color.parseColor("#666666"));
        } else if (position == 1) {
            tv_one.setTextColor(Color.parseColor("#666666"));
            tv_two.setTextColor(Color.parseColor("#217BFB"));
            tv_three.setTextColor(Color.parseColor("#666666"));
        }else if (position == 2) {
            tv_one.setTextColor(Color.parseColor("#666666"));
            tv_two.setTextColor(Color.parseColor("#666666"));
            // The third tab takes its selected colour from a resource rather than the literal used
            // for the first two.
            tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }
}
