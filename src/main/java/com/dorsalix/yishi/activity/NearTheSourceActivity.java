/*
 * Lets the user collect nearby businesses that have a phone number, using the AMap location and
 * POI search services. A one-shot location fix, or a place picked in PoiSearchActivity, sets the
 * search center and region fields. The scope dialog sets the radius. Tapping the collect button
 * checks location permission and then pages through keyword POI results inside that circle, one
 * item at a time on a timer, adding a marker and a MapInfoEntity for each item with a phone
 * number. The run ends on an empty page or a confirmed stop. Either way it saves a MapDataEntity
 * record plus the collected items, broadcasts "update_db_data" and opens RecordDetailsActivity;
 * the stop flag, page and item counters, and the data list are shared across these callbacks.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cyladex.yidouxiao.custom.SelectScopeDialog;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.custom.AlertDialog;
import com.dorsalix.yishi.custom.DialogHelper;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.custom.ToastBlack;
import com.dorsalix.yishi.dao.MapDataDaoUtil;
import com.dorsalix.yishi.dao.MapDataEntity;
import com.dorsalix.yishi.dao.MapInfoDaoUtil;
import com.dorsalix.yishi.dao.MapInfoEntity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives three kinds of callbacks on this one instance: POI search results, scope choices from
 * the dialog, and clicks on the back, address, scope and collect views.
 */
public class NearTheSourceActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener, SelectScopeDialog.SelectListener, View.OnClickListener {

    /**
     * Taken from mapView once in onCreate and reused by the location listener, the marker loop and
     * onActivityResult to move the camera and add markers.
     */
    private AMap aMap;
    private UiSettings mUiSettings;//地图控件
    private MapView mapView;
    TextView tv_address;
    TextView tv_near;
    private EditText etEdittext;
    TextView tvLjcj;
    private Toast mToast;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private Handler mHandler;
    /**
     * Page number sent with each POI query; it starts at 1, goes up by one after each page has
     * been stepped through, and is reset to 1 when a run starts or is stopped.
     */
    private int currentPage = 1;
    //当前处理的条目下标
    private int itemIndex = 0;
    //记录有多少条POI
    private int markerCount = 0;
    /**
     * The most recent query; onPoiSearched ignores any result whose query does not equal it, so a
     * late reply to an earlier query is dropped.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private MapDataDaoUtil mapDataDaoUtil;
    private MapInfoDaoUtil mapInfoDaoUtil;
    /**
     * Entries gathered across every page of one run; cleared when a run starts, and later each
     * entry gets the new record's id and is bulk-inserted.
     */
    private ArrayList<MapInfoEntity> data;
    /**
     * province, city, district and adcode come from the location fix or the picked place; adcode
     * is the region passed to the query, and the three names are joined with "-" for the saved
     * record.
     */
    private String province;
    private String city;
    private String district;
    private String adcode;
    private SelectScopeDialog selectScopeDialog;//选择范围弹窗
    /**
     * Labels for the scope dialog; their order matches the position-to-kilometre mapping in
     * selected().
     */
    private ArrayList<String> temp;
    /**
     * Radius in kilometres; doSearchQuery multiplies it by 1000, so choosing 3 gives a 3000 m
     * search circle.
     */
    private int nearby = 5; //附近范围   默认5km

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_the_source);

        // Sets the privacy shown and agreed flags before the map view and the location client
        // below are built.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        data = new ArrayList<>();
        mapDataDaoUtil = new MapDataDaoUtil(this);
        mapInfoDaoUtil = new MapInfoDaoUtil(this);
        mHandler = new Handler();
        temp = new ArrayList<>();
        //范围选项

        temp.add(" 1 公里");
        temp.add(" 2 公里");
        temp.add(" 3 公里");
        temp.add(" 5 公里");
        // Built once and registered with this activity as its listener, so a picked range reaches
        // selected().
        if (selectScopeDialog == null) {
            selectScopeDialog = new SelectScopeDialog(this);
            selectScopeDialog.setSelectListener(this);
        }
        tv_address = findViewById(R.id.tv_address);
        tv_near = findViewById(R.id.tv_near);
        etEdittext = findViewById(R.id.et_edittext);
        tvLjcj = findViewById(R.id.tv_ljcj);
        mapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);


        // The map and its UI settings are fetched only once; zoom buttons are hidden.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 获取地图控件引用
            mUiSettings = aMap.getUiSettings();
            // 设置是否显示缩放按钮
            mUiSettings.setZoomControlsEnabled(false);
        }

        // Starts a single location fix; the result arrives in locationListener, which sets the
        // default search center and region.
        initLocation();
        findViewById(R.id.iv_fh).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.rl_scope).setOnClickListener(this);
        findViewById(R.id.tv_ljcj).setOnClickListener(this);
    }

    //在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    //在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Setting stop keeps the marker loop from asking for another page, and silences its
        // toasts, once the screen is gone.
        stop = true;
    }

    /**
     * Center of the search circle; it stays 0.0 until a location fix or a picked place supplies
     * coordinates.
     */
    Double longitude = 0.0;
    Double latitude = 0.0;

    /**
     * On success it stores the coordinates and region fields and shows the POI name. On success or
     * failure it logs a text report and moves the camera to the reported point whenever the
     * location object is non-null.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果，
                StringBuffer sb = new StringBuffer();
                // Error code 0 is the success case; only then are the search center and region
                // fields updated.
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();
                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                    tv_address.setText(loc.getPoiName());
                    province = loc.getProvince();
                    city = loc.getCity();
                    district = loc.getDistrict();
                    adcode = loc.getAdCode();
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                // The quality report is appended on both branches, so it is logged even when the
                // fix failed.
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                String result = sb.toString();
                Log.v("定位质量报告", JsonFormat.format(result));
                Logger.json(result);
                // The CameraPosition arguments are target, zoom 15, tilt 0 and bearing 0.
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(new LatLng(loc.getLatitude(), loc.getLongitude()), 15, 0, 0));
                aMap.moveCamera(cameraUpdate);
            } else {
                Log.v("定位质量报告", "定位失败，loc is null");
            }
        }
    };

    /**
     * 获取默认定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Builds a one-shot, high-accuracy request with reverse geocoding turned on, which is what
        // fills the province, city, district, adcode and POI name read by the listener.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This is a static setter called on the class, so it sets the protocol for the whole
        // location SDK rather than only for this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言为默认语言
        return mOption;
    }

    private void initLocation() {
        //初始化client
        try {
            locationClient = new AMapLocationClient(this.getApplicationContext());
            locationOption = getDefaultOption();
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the option again and starts locating; the result is delivered to
        // locationListener.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    //选择距离
    @Override
    public void selected(String scope, int position) {
        tv_near.setText("附近" + scope);
        if (position == 0) {
            nearby = 1;
        } else if (position == 1) {
            nearby = 2;
        } else if (position == 2) {
            nearby = 3;
        } else if (position == 3) {
            nearby = 5;
        }
    }

    /**
     * Shared run flag: the stop confirmation, onDestroy and the start of a run write it, and the
     * marker loop reads it to decide on toasts and on fetching the next page.
     */
    boolean stop;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fh://返回
                finish();
                break;
            case R.id.ll_address://位置
                // Request code 1011 opens the place picker; onActivityResult does not check the
                // request or result code and only needs non-null data.
                startActivityForResult(new Intent(this, PoiSearchActivity.class), 1011);
                break;
            case R.id.rl_scope://距离
                selectScopeDialog.show(temp);
                break;
            case R.id.tv_ljcj:
                // When permission is missing and Hawk holds the flag stored by an earlier denial,
                // a dialog pointing to settings is shown and no request is made.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，检查是否在黑名单中
                    if (Hawk.get(Manifest.permission_group.LOCATION, false)) {
                        // 在黑名单中的话就弹窗提示去开启
                        PermissionHelper.showPermissionDialog(this, "定位");
                        return;
                    }
                }
                // After the permission request, onGranted uses the button text to choose between
                // stopping a running collection and starting a new one.
                PermissionUtils.permission(Manifest.permission_group.LOCATION).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The button text acts as the run state: "正在采集..." is set when a run
                        // starts and replaced when it stops.
                        if (tvLjcj.getText().toString().contains("正在采集")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showOkCancelDialog(NearTheSourceActivity.this, "提示", "采集数据中, 确定离开？", "取消", "确定", new AlertDialog.OnClickOkListener() {
                                        @Override
                                        public void onClickOk() {
                                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                            // Confirming the stop resets the page, restores the
                                            // button text and sets stop, so the loop ends after
                                            // the current page. The record and the entries
                                            // gathered so far are then saved.
                                            currentPage = 1;
                                            tvLjcj.setText("开始采集");
                                            stop = true;

                                            // 获取当前时间
                                            Date nowDate = new Date();
                                            // 定义时间格式
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            // The record holds the keyword, a null id, the user
                                            // id, the current time as "yyyy-MM-dd HH:mm:ss", the
                                            // region as "province-city-district" and the value 1.
                                            MapDataEntity mapDataEntity = new MapDataEntity(etEdittext.getText().toString(), null, AppDataCache.getInstance().getString("appuser_id"), simpleDateFormat.format(nowDate), province + "-" + city + "-" + district, 1);
                                            mapDataDaoUtil.insertMapData(mapDataEntity);
                                            // Every entry is linked to the id of the last record
                                            // in the user's list, which is taken to be the record
                                            // just inserted. With 5 records stored, each entry
                                            // gets the id at index 4.
                                            for (int i = 0; i < data.size(); i++) {
                                                data.get(i).setmId(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).get(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).size() - 1).getId());
                                            }
                                            //批量插入
                                            mapInfoDaoUtil.insertMultiMapInfoEntity(data);
                                            // Broadcasts "update_db_data" so receivers elsewhere
                                            // in the app can reload the stored records.
                                            sendBroadcast(new Intent("update_db_data"));
                                            List<MapDataEntity> list = mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
                                            // Reversing puts the last record in the list at index
                                            // 0, and its id is passed to the details screen.
                                            Collections.reverse(list);
                                            Intent intent = new Intent(NearTheSourceActivity.this, RecordDetailsActivity.class);
                                            intent.putExtra("id", list.get(0).getId());
                                            startActivity(intent);

                                        }
                                    });
                                }
                            }, 100);
                        } else {
                            // Counters, stop flag and entries are reset before the keyword check,
                            // so even a rejected empty keyword clears the previous run's entries.
                            itemIndex = 0;
                            markerCount = 0;
                            currentPage = 1;
                            stop = false;
                            data.clear();
                            // An empty keyword shows a toast and returns before the button text
                            // changes, so the next tap again tries to start.
                            if (etEdittext.getText().toString().length() == 0) {
                                ToastBlack.showText(NearTheSourceActivity.this, "请输入关键词", false);
                                return;
                            }
                            // The keyword is posted to the server in the background; its reply is
                            // only logged and does not affect the search.
                            addSearchRecord(etEdittext.getText().toString());
                            doSearchQuery(etEdittext.getText().toString());//开始搜索
                            etEdittext.setCursorVisible(false);
                            // This text marks the run as active, so the next tap on the button
                            // asks whether to stop.
                            tvLjcj.setText("正在采集...");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //隐藏软键盘
                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onDenied() {
                        // Stores the denial flag in Hawk so later taps show the settings dialog
                        // instead of requesting again.
                        PermissionHelper.showPermissionDialog(NearTheSourceActivity.this, "定位");
                        // 在黑名单中
                        Hawk.put(Manifest.permission_group.LOCATION, true);
                    }
                }).request();


                break;
        }
    }

    private OkHttpClient mOkHttpClient;

    /**
     * 添加搜索记录
     */
    private void addSearchRecord(String keywords) {
        // Posts session_id and keywords as a form to Config.AddSearchRecord; a failed call is
        // ignored.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        //添加请求体
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        formBuilder.add("keywords", keywords);
        Request request = new Request.Builder()
                .url(Config.AddSearchRecord)
                .post(formBuilder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so it only reads and logs the body and touches
                // no views.
                String responseJson = response.body().string();
                JsonFormat.i("AddSearchRecord", JsonFormat.format(responseJson));
            }
        });
    }


    //开始进行poi搜索
    protected void doSearchQuery(String keywords) {
        // 第一个参数表示搜索字符串，
        // 第二个参数表示poi搜索类型，二者选填其一选用
        // 第三个参数表示poi搜索区域
        query = new PoiSearch.Query(keywords, "", adcode);
        // 设置每页最多返回多少条poiItem
        query.setPageSize(200);
        // 设置查询页码
        query.setPageNum(currentPage);
        // The city limit is off, so the circular bound set below limits the area. Each call asks
        // for up to 200 items of the page given by currentPage.
        query.setCityLimit(false); //设置搜索的城市无限制
        try {
            // A new PoiSearch is built for each page, with this activity as the listener, and
            // searched asynchronously.
            poiSearch = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // 设置搜索区域为以当前位置为圆心，半径为所选公里数的范围
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), nearby * 1000));
        //设置poi搜索结果的监听
        poiSearch.setOnPoiSearchListener(this);
        // 异步poi查询
        poiSearch.searchPOIAsyn();
    }

    /**
     * Last accepted result; only its item list is read.
     */
    private PoiResult poiResult; // poi返回的结果
    // 搜索回调
    //POI查询回调监听
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Non-success codes are ignored, so the button keeps saying "正在采集..." until the user stops
        // the run.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            // Because query is replaced on every call, only the reply to the latest page request
            // passes this check.
            if (result.getQuery().equals(query)) {
                poiResult = result;
                // 取得搜索到的poiitems
                List<PoiItem> poiItems = poiResult.getPois();

                // An empty page ends the run: the record and all collected entries are saved and
                // the details screen is opened, the same steps as a manual stop. An empty first
                // page saves a record with no entries.
                if (poiItems.size() == 0) {
                    tvLjcj.setText("重新采集");
                    // 获取当前时间
                    Date nowDate = new Date();
                    // 定义时间格式
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    MapDataEntity mapDataEntity = new MapDataEntity(etEdittext.getText().toString(), null, AppDataCache.getInstance().getString("appuser_id"), simpleDateFormat.format(nowDate), province + "-" + city + "-" + district, 1);
                    mapDataDaoUtil.insertMapData(mapDataEntity);
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setmId(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).get(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).size() - 1).getId());
                    }
                    //批量插入
                    mapInfoDaoUtil.insertMultiMapInfoEntity(data);
                    sendBroadcast(new Intent("update_db_data"));
                    List<MapDataEntity> list = mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
                    Collections.reverse(list);
                    Intent intent = new Intent(NearTheSourceActivity.this, RecordDetailsActivity.class);
                    intent.putExtra("id", list.get(0).getId());
                    startActivity(intent);
                    tvLjcj.setText("重新采集");
                }
                // Steps through the page items with a first delay of 350 ms and then 250 ms per
                // item. A full 200-item page reaches its end at 350 + 200 × 250 = 50350 ms, and
                // only then is the next page requested.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemIndex < poiItems.size()) {
                            //还有未处理的条目
                            //提取条目中有手机号的经纬度显示mark
                            if (poiItems.get(itemIndex).getTel().length() > 0) {
                                //有手机号
                                LatLng latLng = new LatLng(
                                        poiItems.get(itemIndex).getLatLonPoint().getLatitude(),
                                        poiItems.get(itemIndex).getLatLonPoint().getLongitude());
                                String tel = poiItems.get(itemIndex).getTel();
                                //多个号码时优先取以1开头的号码
                                if (tel != null && tel.length() > 0 && tel.contains(";")) {
                                    String[] tel_data = tel.split(";");
                                    tel = tel_data[0];
                                    for (int i = 0; i < tel_data.length; i++) {
                                        if (tel_data[i].startsWith("1")) {
                                            tel = tel_data[i];
                                        }
                                    }
                                }
                                // The address joins the province name, with two region suffixes
                                // removed, then the city, district and snippet; the latitude and
                                // longitude are also stored.
                                MapInfoEntity mapInfoEntity = new MapInfoEntity(null, null, tel, poiItems.get(itemIndex).getTitle(), poiItems.get(itemIndex).getProvinceName().replace("香港特别行政区", "").replace("壮族自治区", "") + poiItems.get(itemIndex).getCityName() + poiItems.get(itemIndex).getAdName() + poiItems.get(itemIndex).getSnippet(), "", "", "", 1, poiItems.get(itemIndex).getLatLonPoint().getLatitude(), poiItems.get(itemIndex).getLatLonPoint().getLongitude(), true, false, false, false);
                                data.add(mapInfoEntity);

                                // After stop is set the loop still adds entries and markers to the
                                // end of the page, but shows no toasts.
                                if (!stop) {
                                    ToastUtils.showShort((poiItems.get(itemIndex).getTitle() + "-" + tel).replace("\n", ""));
                                }

                                aMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .snippet("DefaultMarker"));
                                markerCount++;
                                CameraUpdate cameraUpdate = CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(new LatLng(poiItems.get(itemIndex).getLatLonPoint().getLatitude(), poiItems.get(itemIndex).getLatLonPoint().getLongitude()), 15, 0, 0));
                                aMap.animateCamera(cameraUpdate);
                            }
                            // The index advances whether or not the item had a phone, and the
                            // runnable reposts itself for the next item.
                            itemIndex++;
                            mHandler.postDelayed(this, 250);
                        } else {
                            //本页条目处理完毕
                            currentPage++;
                            // At the end of the page the next page is requested only if this page
                            // had items and the run is not stopped, so a run ends only on an empty
                            // page or a stop.
                            itemIndex = 0;
                            //本页有数据且未停止时继续查询下一页
                            if (poiItems.size() != 0 && !stop) {
                                doSearchQuery(etEdittext.getText().toString());
                            }
                        }
                    }
                }, 350);


            }
        }
    }

    //针对某一条PoiItem(未使用)
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result replaces the search center and region fields; the coordinate extras
        // must be numeric strings, or the Double constructor throws.
        super.onActivityResult(requestCode, resultCode, data);
        //data为选点页面回传的位置信息
        if (data != null) {
            latitude = new Double(data.getStringExtra("Latitude"));
            longitude = new Double(data.getStringExtra("Longitude"));
            adcode = data.getStringExtra("AdCode");
            province = data.getStringExtra("Province");
            city = data.getStringExtra("City");
            district = data.getStringExtra("Ad");
            // Only the label and camera change here; no marker is added for the picked place.
            tv_address.setText(data.getStringExtra("title"));
            //设置地图中心点
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 15, 0, 0));
            aMap.moveCamera(cameraUpdate);
        }
    }
}
