/*
 * Lets the user search places by keyword inside the cached current city and return one of them to
 * the caller. A search starts from the search button or the keyboard's search action and runs
 * asynchronously through PoiSearch. Its callback replaces mDataList, which MyAdapter reads
 * directly. Tapping a row packs that place's coordinates and region names into a result Intent,
 * sets RESULT_OK and closes. Leaving by the back arrow finishes without setting a result.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置：按关键词搜索地点，点一项把位置回传给附近客源（NearTheSourceActivity）。返回键不回传数据。
 */
public class PoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    EditText etSearch;
    /**
     * Shared by the adapter and the item-click handler, so a row's position indexes straight into
     * this list.
     */
    List<PoiItem> mDataList = new ArrayList<>();
    MyAdapter myAdapter;
    /**
     * Holds the most recent query so onPoiSearched can drop answers to earlier searches.
     */
    PoiSearch.Query query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        etSearch = findViewById(R.id.et_search);
        ListView listView = findViewById(R.id.lv_listView);
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearchQuery();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearchQuery();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter counts rows straight from mDataList, so the clicked position indexes
                // this list directly.
                PoiItem item = mDataList.get(position);
                // 经纬度以字符串回传，调用方用 new Double 解析
                Intent intent = new Intent();
                // Concatenating with "" turns the double into its decimal text, for example 31.23
                // becomes "31.23".
                intent.putExtra("Latitude", item.getLatLonPoint().getLatitude() + "");
                intent.putExtra("Longitude", item.getLatLonPoint().getLongitude() + "");
                intent.putExtra("AdCode", item.getAdCode());
                intent.putExtra("Province", item.getProvinceName());
                intent.putExtra("City", item.getCityName());
                intent.putExtra("Ad", item.getAdName());
                intent.putExtra("title", item.getTitle());
                // Only this path sets RESULT_OK; the caller gets no data when the user backs out.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    //在当前城市内按关键词搜索
    private void doSearchQuery() {
        // An empty box only shows a toast; no query is built and the current list stays as it is.
        if (etSearch.getText().toString().length() == 0) {
            showToast("请输入关键词");
            return;
        }
        hideKeyboard();
        // The empty second argument leaves the category open, and the city comes from the cached
        // "city" value, so results are limited to that city.
        query = new PoiSearch.Query(etSearch.getText().toString(), "", AppDataCache.getInstance().getString("city"));
        // Only the first page of up to 20 places is requested; there is no paging beyond it.
        query.setPageSize(20);
        query.setPageNum(1);
        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // On AMapException the search is not sent, and the list is left unchanged.
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // If the user searches twice quickly, the earlier answer no longer equals the stored query
        // and is ignored, so an old result cannot overwrite a newer one.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result.getQuery().equals(query)) {
            mDataList.clear();
            mDataList.addAll(result.getPois());
            myAdapter.notifyDataSetChanged();
            // The empty-state view shows only after a successful search returns zero places.
            findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    /**
     * Inner class so it can read the activity's mDataList without copying it.
     */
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
            // The position is used as the id, since rows are looked up only by position.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused, and both text views are set again below so old values
            // don't stay.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_poi_search, null);
            }
            PoiItem item = mDataList.get(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.tv_address)).setText(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
            return view;
        }
    }
}
