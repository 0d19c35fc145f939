/*
 * Builds a poster browser: poster categories become tabs, and selecting a tab loads that
 * category's posters into a grid. The listener is added before any tab exists, so the first tab
 * added (which TabLayout selects when it is empty) triggers the first list load. Each grid cell
 * has a save button that, after the storage permission is granted, screenshots the cell's
 * ImageView and writes it to the photo gallery. The tab tag carries the postertype_id sent with
 * each list request.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.utils.FileUtils;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 海报生成器：海报分类做标签（GetPosterType），选中分类列出海报（GetPosterList），点"保存"存到相册。
 */
public class PosterActivity extends BaseActivity {
    /**
     * Declared before myAdapter on purpose: field initialisers run in textual order, so this list
     * exists when MyAdapter's constructor passes it to JsonRowsAdapter.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        ((GridView) findViewById(R.id.gv_poster)).setAdapter(myAdapter);
        mTabLayout = findViewById(R.id.mSubTabLayout);
        // Registered before the category request, so tab selections caused by addTab also reach
        // this listener.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the postertype_id string set when the tab was created.
                GetPosterList((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        post(Config.GetPosterType, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                // A missing "data" array just adds no tabs, and then no poster list is ever
                // requested.
                for (int i = 0; data != null && i < data.length(); i++) {
                    mTabLayout.addTab(mTabLayout.newTab()
                            .setText(data.optJSONObject(i).optString("name"))
                            .setTag(data.optJSONObject(i).optString("postertype_id")));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void GetPosterList(String postertype_id) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("postertype_id", postertype_id);
        // Only page 1 is fetched; a category with more posters shows just that first page.
        builder.add("currentPage", "1");
        post(Config.GetPosterList, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                myAdapter.show(json.optJSONArray("data"), true);
            }
        });
    }

    /**
     * Saves the rendered view, so what is written is the image as currently shown; if Glide hasn't
     * finished loading, that is what gets saved.
     */
    private void savePoster(final ImageView imageView) {
        PermissionUtils.permission(Manifest.permission_group.STORAGE)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        FileUtils.saveBitmapToDCIM(PosterActivity.this, FileUtils.getViewScreenshotForBitmap(imageView));
                    }

                    @Override
                    public void onDenied() {
                        // On denial, shows a dialog about the storage permission instead of
                        // saving.
                        PermissionHelper.showPermissionDialog(PosterActivity.this, "存储");
                    }
                }).request();
    }

    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_poster);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            final ImageView ivImage = view.findViewById(R.id.iv_image);
            // Reads the URL from mDataList by position rather than from item.
            Glide.with(PosterActivity.this).load(mDataList.get(position).optString("image")).into(ivImage);
            // The listener is set again on every bind, so a recycled cell saves the ImageView of
            // its current row.
            view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePoster(ivImage);
                }
            });
        }
    }
}
