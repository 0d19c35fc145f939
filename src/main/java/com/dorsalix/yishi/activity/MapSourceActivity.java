/*
 * Collects phone-bearing places in one district and marks them on an AMap map. GetCityList fills a
 * three-level province/city/district picker, and choosing a district sets adcode, which otherwise
 * comes from cached location values. Pressing collect starts a chain. doSearchQuery asks for one
 * 50-result page, and onPoiSearched keeps results with a phone number, drops markers and requests
 * the next page. The first empty page calls saveRecord. The collecting flag blocks a second run
 * during a chain, and the query field lets replies to an older query be ignored.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.dao.MapDataDaoUtil;
import com.dorsalix.yishi.dao.MapDataEntity;
import com.dorsalix.yishi.dao.MapInfoDaoUtil;
import com.dorsalix.yishi.dao.MapInfoEntity;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图拓客：选省市区（GetCityList），按关键词逐页采集该区内有电话的地点，标在地图上；
 * 采完存为一条记录（类型 2）及其条目，通知客源记录刷新（"update_db_data"），打开记录详情。
 */
public class MapSourceActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    //GetCityList 的一个省
    public static class Entity0 {
        private String province;
        /**
         * Filled by Gson from the cityList array. setAreaList iterates it without a null check, so
         * every province in the reply needs that array.
         */
        private List<CityListBean> cityList;

        public String getProvince() {
            return province;
        }

        public List<CityListBean> getCityList() {
            return cityList;
        }

        public static class CityListBean {
            private String city;
            private List<AreaListBean> areaList;

            public String getCity() {
                return city;
            }

            public List<AreaListBean> getAreaList() {
                return areaList;
            }
        }

        public static class AreaListBean {
            private String area;
            /**
             * District code that becomes adcode when this district is picked, and is then passed
             * to the place search.
             */
            private String code;

            public String getArea() {
                return area;
            }

            public String getCode() {
                return code;
            }
        }
    }

    //区县名称与编码
    public static class Entity1 {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    private MapView mapView;
    private AMap aMap;
    TextView tvSsq;
    EditText etEdittext;
    TextView tvLjcj;
    String province;
    String city;
    String district;
    /**
     * A length of zero means no district is set. It blocks collection and leaves the area label
     * unfilled.
     */
    String adcode;
    /**
     * Parsed provinces. Index i here matches index i in options1Items, options2Items and
     * options3Items, which is how a picker selection maps back to a code.
     */
    private List<Entity0> mDataList0 = new ArrayList<>();
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();
    /**
     * Last query sent. onPoiSearched compares each result's query with it and drops mismatches.
     */
    private PoiSearch.Query query;
    private int currentPage = 1;
    /**
     * True from the collect click until saveRecord runs. Clicks in between are ignored.
     */
    private boolean collecting;
    /**
     * Entries gathered across all pages of one run. It is cleared at each start and every entry
     * gets the record id in saveRecord.
     */
    private ArrayList<MapInfoEntity> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_source);
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        tvSsq = findViewById(R.id.tv_ssq);
        etEdittext = findViewById(R.id.et_edittext);
        tvLjcj = findViewById(R.id.tv_ljcj);
        mapView = findViewById(R.id.map);
        // MapView needs its lifecycle forwarded. This call and the overrides below pass on create,
        // resume, pause, save and destroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 默认为当前定位所在的区（MainActivity 写入）
        province = AppDataCache.getInstance().getString("province");
        city = AppDataCache.getInstance().getString("city");
        district = AppDataCache.getInstance().getString("district");
        adcode = AppDataCache.getInstance().getString("adcode");
        // The cached place is shown only when its adcode is non-empty.
        if (adcode.length() > 0) {
            tvSsq.setText(province + city + district);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_ssq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showChooseDialog();
            }
        });
        tvLjcj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring clicks during a run keeps two page chains from writing into the same
                // data list.
                if (collecting) {
                    return;
                }
                if (adcode.length() == 0) {
                    showToast("请选择地区");
                    return;
                }
                // The keyword is not trimmed, so input of only spaces passes this check.
                if (etEdittext.getText().toString().length() == 0) {
                    showToast("请输入关键词");
                    return;
                }
                hideKeyboard();
                collecting = true;
                // Reset before the first page so a new run does not carry the previous run's
                // entries.
                data.clear();
                currentPage = 1;
                tvLjcj.setText("正在采集...");
                doSearchQuery();
            }
        });
        GetAreaList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void GetAreaList() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        post(Config.GetCityList, formBuilder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (sessionEnded(json)) {
                    finish();
                } else if (json.optString("resultCode").equals("01")) {
                    setAreaList(json.optJSONArray("data"));
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }

    //省、市、区三列，与 mDataList0 下标对应
    private void setAreaList(JSONArray array) {
        Gson gson = new Gson();
        // A null array adds nothing, and the picker then stays closed because showChooseDialog
        // returns while options1Items is empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each province object is turned back into a string and parsed by Gson so the nested
            // city and district lists come out as typed beans.
            Entity0 entity = gson.fromJson(array.optJSONObject(i).toString(), Entity0.class);
            mDataList0.add(entity);
            options1Items.add(entity.getProvince());
            List<String> cities = new ArrayList<>();
            List<List<String>> areas = new ArrayList<>();
            for (Entity0.CityListBean cityBean : entity.getCityList()) {
                cities.add(cityBean.getCity());
                List<String> names = new ArrayList<>();
                for (Entity0.AreaListBean areaBean : cityBean.getAreaList()) {
                    names.add(areaBean.getArea());
                }
                areas.add(names);
            }
            options2Items.add(cities);
            options3Items.add(areas);
        }
    }

    private void showChooseDialog() {
        // Until GetCityList has filled the options, the picker does not open.
        if (options1Items.size() == 0) return;
        OptionsPickerView<String> pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Picker indexes map straight into mDataList0 because the option lists were built
                // in the same order.
                Entity0.CityListBean cityBean = mDataList0.get(options1).getCityList().get(options2);
                // A city without districts is ignored and the previous choice kept, since options3
                // would have no entry to read.
                if (cityBean.getAreaList().size() == 0) {
                    return;
                }
                province = mDataList0.get(options1).getProvince();
                city = cityBean.getCity();
                district = cityBean.getAreaList().get(options3).getArea();
                adcode = cityBean.getAreaList().get(options3).getCode();
                tvSsq.setText(province + city + district);
            }
        }).build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    //在所选区内搜索关键词的一页
    private void doSearchQuery() {
        // The category is left empty and the district code is given as the city argument.
        // setCityLimit(true) keeps results inside that area.
        query = new PoiSearch.Query(etEdittext.getText().toString(), "", adcode);
        // A run ends only when a page comes back empty. For example, 120 matches arrive as pages
        // of 50, 50 and 20, and the empty page 4 triggers saveRecord.
        query.setPageSize(50);
        query.setPageNum(currentPage);
        query.setCityLimit(true);
        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A finishing activity, an error code or a reply to an older query stops the chain here
        // without reaching saveRecord.
        if (isFinishing() || rCode != AMapException.CODE_AMAP_SUCCESS || !result.getQuery().equals(query)) {
            return;
        }
        List<PoiItem> poiItems = result.getPois();
        // 空页表示采集完毕
        if (poiItems.size() == 0) {
            saveRecord();
            return;
        }
        for (PoiItem item : poiItems) {
            // Results without a phone number are skipped but still fill page slots, so a page can
            // add fewer than 50 entries.
            String tel = item.getTel();
            if (tel == null || tel.length() == 0) {
                continue;
            }
            //多个号码时优先取以1开头的号码
            String[] tels = tel.split(";");
            // The first number is the fallback. If several start with 1, the last one wins because
            // the loop never breaks, e.g. "010-1;11;12" yields "12".
            tel = tels[0];
            for (String t : tels) {
                if (t.startsWith("1")) {
                    tel = t;
                }
            }
            LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            // The address joins province, city, district and snippet with no separator. The link
            // to a record is set later through setmId.
            data.add(new MapInfoEntity(null, null, tel, item.getTitle(), item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet(), "", "", "", 1, latLng.latitude, latLng.longitude, true, false, false, false));
            aMap.addMarker(new MarkerOptions().position(latLng).snippet("DefaultMarker"));
            // The camera jumps to each new marker at zoom 13, so it ends on the last phone-bearing
            // result of the page.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 13, 0, 0)));
        }
        // The next page is requested from inside this callback, so pages are fetched strictly one
        // after another.
        currentPage++;
        doSearchQuery();
    }

    /**
     * Required by OnPoiSearchListener. Only page searches are issued here, so nothing is handled.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    //存为一条类型 2 的记录，条目挂到这条记录下
    private void saveRecord() {
        // Cleared first so another run can start once this one is stored.
        collecting = false;
        tvLjcj.setText("重新采集");
        String appuserId = AppDataCache.getInstance().getString("appuser_id");
        MapDataDaoUtil mapDataDaoUtil = new MapDataDaoUtil(this);
        // The record stores the keyword, user id, local timestamp, "province-city-district" and
        // type 2.
        mapDataDaoUtil.insertMapData(new MapDataEntity(etEdittext.getText().toString(), null, appuserId,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), province + "-" + city + "-" + district, 2));
        // The new id is read back as the last element of this user's record list rather than from
        // the insert call.
        List<MapDataEntity> list = mapDataDaoUtil.queryAllMapDataEntity(appuserId);
        Long id = list.get(list.size() - 1).getId();
        for (MapInfoEntity entity : data) {
            // Every collected entry is pointed at that id before the bulk insert.
            entity.setmId(id);
        }
        new MapInfoDaoUtil(this).insertMultiMapInfoEntity(data);
        // The broadcast goes out before the details screen opens with the new record id.
        sendBroadcast(new Intent("update_db_data"));
        startActivity(new Intent(this, RecordDetailsActivity.class).putExtra("id", id));
    }
}
