/*
 * Hosts the app's main screen: a five-tab pager whose bottom bar of icons, labels and rows all
 * route clicks to one handler that swaps pages, icon art, label colors and status-bar mode. On
 * creation it also starts a one-shot AMap location fix whose district data is cached, and sends a
 * chain of form POSTs through the inherited mOkHttpClient. The push registration upload leads on
 * to a device-time upload and, for some result codes, to a version check that can open an update
 * prompt. Broadcasts link it to other screens: it listens for "black" and sends "TOP", "VISIBLE"
 * and "update_db_data".
 */
package com.dorsalix.yishi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.hailong.appupdate.AppUpdateManager;
import com.huawei.hms.ml.scan.HmsScan;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.MainPagerAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.NoScrollViewPager;
import com.dorsalix.yishi.okhttp.YsOkHttpClient;
import com.dorsalix.yishi.utils.DeviceUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Window in milliseconds for the double-tap on tab one; a second tap within 300 ms of the last
     * accepted one sends "TOP" instead of switching.
     */
    public static final long TIME_INTERVAL = 300;
    private MainPagerAdapter mMainPagerAdapter;
    /**
     * Filled in onCreate in pager order; index n here is the page that switchTab(n) shows, so the
     * order must match the index mapping in onClick and switchTab.
     */
    private ArrayList<Fragment> mFragmentList = null;

    /**
     * The Tow/three/Four/Five names do not follow pager order: the "four" views open page 2,
     * "five" opens page 3 and "three" opens page 4.
     */
    ImageView ivTabOne, ivTabTow, ivTabthree, ivTabFour, ivTabFive;
    TextView tvTabOne, tvTabTow, tvTabthree, tvTabFour, tvTabFive;
    LinearLayout llTabOne, llTabTow, llTabthree, llTabFour, llTabFive;
    NoScrollViewPager vpMain;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //定位参数
    private AMapLocationClientOption locationOption = null;

    /**
     * Always empty here; it is passed as the update description to every update prompt.
     */
    private static String[] arrayContent = {};

    /**
     * Time of the last accepted tap on tab one; only the tab-one branch of onClick reads or writes
     * it, and it starts at 0 so the first tap always passes.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets a default of 1 before GetSystemParam runs; a reply with resultCode "01" later
        // replaces it with the server's value.
        AppDataCache.getInstance().putInt("check_android", 1);
        IntentFilter intentFilter=new IntentFilter("black");
        // Registered here and unregistered in onDestroy; the two calls must stay paired on the
        // same receiver object.
        registerReceiver(receiver1,intentFilter);
        mFragmentList = new ArrayList<>();
        vpMain = findViewById(R.id.vp_main);
        getPermissions();
        // The request is async, so its reply may land at any point after the pager is built.
        GetSystemParam();

        // Page order is Home, Tow, Four, Five, Three, so MainThreeFragment is the last page, index
        // 4.
        mFragmentList.add(new MainHomeFragment());
        mFragmentList.add(new MainTowFragment());
        mFragmentList.add(new MainFourFragment());
        mFragmentList.add(new MainFiveFragment());
        mFragmentList.add(new MainThreeFragment());
        // A limit equal to the page count keeps all five fragments alive, so switching tabs does
        // not rebuild them.
        vpMain.setOffscreenPageLimit(mFragmentList.size());
        mMainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mMainPagerAdapter.setFragments(mFragmentList);
        vpMain.setAdapter(mMainPagerAdapter);

        ivTabOne = findViewById(R.id.iv_tab_one);
        ivTabTow = findViewById(R.id.iv_tab_tow);
        ivTabthree = findViewById(R.id.iv_tab_three);
        ivTabFour = findViewById(R.id.iv_tab_four);
        ivTabFive = findViewById(R.id.iv_tab_five);

        tvTabOne = findViewById(R.id.tv_tab_one);
        tvTabTow = findViewById(R.id.tv_tab_tow);
        tvTabthree = findViewById(R.id.tv_tab_three);
        tvTabFour = findViewById(R.id.tv_tab_four);
        tvTabFive = findViewById(R.id.tv_tab_five);

        llTabOne = findViewById(R.id.ll_tab_one);
        llTabTow = findViewById(R.id.ll_tab_tow);
        llTabthree = findViewById(R.id.ll_tab_three);
        llTabFour = findViewById(R.id.ll_tab_four);
        llTabFive = findViewById(R.id.ll_tab_five);

        //绑定
        ivTabOne.setOnClickListener(this);
        ivTabTow.setOnClickListener(this);
        ivTabthree.setOnClickListener(this);
        ivTabFour.setOnClickListener(this);
        ivTabFive.setOnClickListener(this);

        tvTabOne.setOnClickListener(this);
        tvTabTow.setOnClickListener(this);
        tvTabthree.setOnClickListener(this);
        tvTabFour.setOnClickListener(this);
        tvTabFive.setOnClickListener(this);

        llTabOne.setOnClickListener(this);
        llTabTow.setOnClickListener(this);
        llTabthree.setOnClickListener(this);
        llTabFour.setOnClickListener(this);
        llTabFive.setOnClickListener(this);
        vpMain.setCurrentItem(0);

        // Starts the request chain: SetJiGuangId leads on to updateTime and, for some result
        // codes, to GetNewVersion.
        SetJiGuangId();

        initLocation();

        // Runs on the Timer's own thread after a one-second delay, then sends "update_db_data"
        // once.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sendBroadcast(new Intent("update_db_data"));
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the status bar to the mode the first two tabs use each time the screen returns to
        // the front.
        UtilsStyle.setStatusBarMode(MainActivity.this, false);
    }

    /**
     * Any exception from building or starting the client is only printed, so the screen carries on
     * with no location data cached.
     */
    private void initLocation() {
        try {
            locationClient = new AMapLocationClient(getApplicationContext());

            locationOption = getDefaultOption();
            //设置定位监听和定位参数
            locationClient.setLocationListener(locationListener);
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        } catch (Exception  e){
            e.printStackTrace();
        }


    }

    /**
     * Builds a single-shot, high-accuracy request with address lookup, so the listener gets a fix
     * that includes province, city, district and adcode.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);
        // Called on the option class rather than on mOption, so the protocol is a class-wide
        // setting, not part of this one option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言
        return mOption;
    }

    /**
     * On success it copies province, city, district and adcode into AppDataCache; on a null result
     * it only logs.
     */
    AMapLocationListener locationListener=new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // An error code of 0 means success. Only that branch writes to AppDataCache, so a
            // failed fix leaves any earlier cached values in place.
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if(loc.getErrorCode() == 0){
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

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

                    //存入缓存
                    AppDataCache.getInstance().putString("province", loc.getProvince());
                    AppDataCache.getInstance().putString("city", loc.getCity());
                    AppDataCache.getInstance().putString("district", loc.getDistrict());
                    AppDataCache.getInstance().putString("adcode", loc.getAdCode());
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                // The quality report is appended in both branches, so every non-null result logs
                // Wi-Fi state, satellite count and network timing.
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(loc.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(loc.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + loc.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + loc.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");

                //输出定位结果
                Log.v("定位质量报告",JsonFormat.format(sb.toString()));

                CameraUpdateFactory.newCameraPosition
                        (new CameraPosition(new LatLng(loc.getLatitude(), loc.getLongitude()),
                                15, 0, 0));

            } else {
                Log.v("定位质量报告", "定位失败，loc is null");
            }

        }
    };

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Icon, label and row of each tab share one case group, so a tap anywhere on a tab acts
        // the same way. Tabs at pager indexes 0 and 1 set status-bar mode false; indexes 2 to 4
        // set it true.
        switch (v.getId()) {
            case R.id.iv_tab_one:
            case R.id.ll_tab_one:
            case R.id.tv_tab_one:
                // Example: a tap at 1000 ms after a stored 0 passes, stores 1000 and switches; a
                // tap at 1200 gives 200 ≤ 300, sends "TOP" and returns without updating the stored
                // time; a tap at 1350 gives 350 and passes again.
                long thisTime = System.currentTimeMillis();
                if(thisTime-mLastClickTime>TIME_INTERVAL){//当两次的时间差大于指定的间隔
                    mLastClickTime=thisTime;
                }else {
                    sendBroadcast(new Intent("TOP"));
                    return;
                }
                switchTab(0);
                tvTabOne.setTextColor(Color.parseColor("#217BFB"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, false);
                break;
            case R.id.iv_tab_tow:
            case R.id.ll_tab_tow:
            case R.id.tv_tab_tow:
                switchTab(1);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#217BFB"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, false);
                // Sent after the switch, so any listener for "VISIBLE" sees page 1 already
                // showing.
                sendBroadcast(new Intent("VISIBLE"));
                break;
            case R.id.iv_tab_four:
            case R.id.ll_tab_four:
            case R.id.tv_tab_four:
                // The "four" views open pager index 2, matching the MainFourFragment added third
                // in onCreate.
                switchTab(2);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#217BFB"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, true);
                break;
            case R.id.iv_tab_five:
            case R.id.ll_tab_five:
            case R.id.tv_tab_five:
                switchTab(3);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabthree.setTextColor(Color.parseColor("#95989E"));
                tvTabFive.setTextColor(Color.parseColor("#217BFB"));
                UtilsStyle.setStatusBarMode(MainActivity.this, true);
                break;
            case R.id.iv_tab_three:
            case R.id.ll_tab_three:
            case R.id.tv_tab_three:
                // The "three" views open the last page, index 4, which holds MainThreeFragment.
                switchTab(4);
                tvTabOne.setTextColor(Color.parseColor("#95989E"));
                tvTabTow.setTextColor(Color.parseColor("#95989E"));
                tvTabFour.setTextColor(Color.parseColor("#95989E"));
                tvTabthree.setTextColor(Color.parseColor("#217BFB"));
                tvTabFive.setTextColor(Color.parseColor("#95989E"));
                UtilsStyle.setStatusBarMode(MainActivity.this, true);
                break;
            default:
                break;
        }
    }

    /**
     * tab 切换
     *
     * @param index tab index
     */
    public void switchTab(int index) {
        // The false argument jumps straight to the page without the slide animation.
        vpMain.setCurrentItem(index, false);
        mMainPagerAdapter.notifyDataSetChanged();
        // Resets all five icons to their unselected art first, so the branch below only has to set
        // the one selected icon. An index outside 0 to 4 leaves every icon unselected.
        ivTabOne.setImageResource(R.drawable.syhui_normal);
        ivTabTow.setImageResource(R.drawable.gj_h_normal);
        ivTabthree.setImageResource(R.drawable.wodehui_normal);
        ivTabFour.setImageResource(R.drawable.keyuanjilu_h);
        ivTabFive.setImageResource(R.drawable.shangji_);
        if (index == 0) {
            ivTabOne.setImageResource(R.drawable.sy_normal);
        } else if (index == 1) {
            ivTabTow.setImageResource(R.drawable.gj_normal);
        } else if (index == 2) {
            // Index 2 belongs to the "four" icon and index 4 to the "three" icon, as in onClick.
            ivTabFour.setImageResource(R.drawable.keyuanjilu);
        } else if (index == 3) {
            ivTabFive.setImageResource(R.drawable.shangji);
        } else if (index == 4) {
            ivTabthree.setImageResource(R.drawable.wode_normal);
        }
    }

    private void getPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();

        }
    }

    /**
     * Posts the session id and the JPush registration id. The reply arrives on an OkHttp worker
     * thread.
     */
    private void SetJiGuangId() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("jiguang_id", JPushInterface.getRegistrationID(getApplicationContext()));
        final Request request = new Request.Builder()
                .url(Config.SetJiGuangId)
                .post(formBody.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.i("http_error", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {

                // The body is read once in full here; every later step works on this string.
                final String responseBody = response.body().string();
                JsonFormat.i("UpdatePushId", JPushInterface.getRegistrationID(getApplicationContext()));
                JsonFormat.i("UpdatePushId", JsonFormat.format(responseBody));

                try {
                    final JSONObject json = new JSONObject(responseBody);
                    // Moved to the UI thread because GetNewVersion's reply can lead to an update
                    // prompt. The version check runs only for result codes "01" and "03".
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (json.optString("resultCode").equals("01")|| json.optString("resultCode").equals("03")) {
                                GetNewVersion();
                            }
                        }
                    });

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Sits outside the try block, so updateTime runs once the body is read, whether or
                // not the body parses as JSON.
                updateTime();
            }
        });
    }

    /**
     * Posts the session id, app type "2" and the device id. The reply is only logged.
     */
    private void updateTime() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("app_type","2");
        Log.e("hehe","id:"+DeviceUtil.getDeviceId(getApplicationContext()));
        formBody.add("equipment_id",DeviceUtil.getDeviceId(getApplicationContext()));
        final Request request = new Request.Builder()
                .url(Config.updateTime)
                .post(formBody.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("hehe", e.toString());
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String responseBody = response.body().string();
                JsonFormat.i("hehe", JsonFormat.format(responseBody));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled. Any other result is
        // ignored after the super call.
        if (resultCode == Activity.RESULT_OK && data != null
                && requestCode == 1) {

            HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
            if (hmsScan != null) {
                // Opens ScanLoginActivity, passing the scan result on under the same "SCAN_RESULT"
                // key, only when the decoded text contains the fixed scan-login address.
                if (hmsScan.getOriginalValue().contains("https://app.example/static/app/dist/#/scanLogin/")) {
                Intent intent = new Intent(this, ScanLoginActivity.class);
                intent.putExtra("SCAN_RESULT", hmsScan);
                startActivity(intent);
            }
            }
        }
    }

    /**
     * Posts the session id with system type "2". When the server version is newer than the
     * installed one, it hands the data fields to updateByApkUrl.
     */
    private void GetNewVersion() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("system_type", "2");
        final Request request = new Request.Builder()
                .url(Config.GetNewVersion)
                .post(formBody.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.i("http_error", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {

                final String responseBody = response.body().string();
                JsonFormat.i("GetVersion_PHONE", JsonFormat.format(responseBody));

                try {
                    final JSONObject json = new JSONObject(responseBody);
                    boolean hasResultCode = json.optString("resultCode") != null;
                    // Both sides of & are always evaluated. The block runs for any result code
                    // except "06".
                    if (!(hasResultCode & json.optString("resultCode").equals("06"))) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Replies without a "data" object are dropped with no prompt.
                                if (json.optJSONObject("data") != null) {
                                    String versionName = SettingActivity.getVersionName(MainActivity.this);
                                    Log.e("hehe","VERSION_NAME:"+versionName);
                                    Log.e("hehe","version_no:"+json.optJSONObject("data").optString("version_no"));
                                    // The server's version_no goes first, so a positive result
                                    // means the server holds a newer version than the installed
                                    // one.
                                    int compare = compareAppVersion(json.optJSONObject("data").optString("version_no"), versionName);
                                    if (compare > 0) {
                                        boolean is_must_update = json.optJSONObject("data").optInt("is_must_update") == 1;
                                        // The net effect is that only is_must_update == 1 forces
                                        // the update. For example, 2 gives false at the line above
                                        // and stays false here, and a missing field reads as 0 and
                                        // gives false.
                                        is_must_update = json.optJSONObject("data").optInt("is_must_update") == 0 ? false : is_must_update;
                                        //展示提示升级界面
                                        updateByApkUrl(json.optJSONObject("data").optString("download_url"),json.optJSONObject("data").optString("version_name"),is_must_update);
                                    }

                                }

                            }
                        });
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds an AppUpdateManager from the download URL, the new version name, the force flag and
     * the always-empty arrayContent.
     */
    private void updateByApkUrl(String downloadUrl,String version,final boolean is_must_update) {
        new AppUpdateManager.Builder(this)
                //设置apk下载URL
                .apkUrl(downloadUrl)
                //设置新版本名字
                .newVerName(version)
                //是否是强制安装
                .updateForce(is_must_update)
                //更新描述
                .updateContent(arrayContent)
                .build();

    }

    /**
     * 比较版本号
     *
     * @param curVersion 当前版本
     * @param minVersion 最低版本
     * @return 大于0：curVersion较新，0：相同，小于0：curVersion较旧
     */
    public static int compareAppVersion(String curVersion, String minVersion) {
        // Both arguments must be non-null, or a RuntimeException is thrown.
        if (curVersion == null || minVersion == null) {
            throw new RuntimeException("版本号不能为空");
        }
        // Splits on literal dots, since a bare "." in a regex would match any character.
        String[] curVersions = curVersion.split("\\.");
        String[] minVersions = minVersion.split("\\.");
        int length = Math.min(curVersions.length, minVersions.length);
        int diff = 0;
        // Walks only the parts both strings share. Each part is compared by length before text, so
        // digit strings order by value without parsing.
        for (int i = 0; i < length; i++) {
            // Example: comparing "1.10.2" with "1.9.5", the second parts "10" and "9" differ in
            // length by 1, so the loop stops with diff = 1 and the first version counts as newer.
            diff = curVersions[i].length() - minVersions[i].length();
            if (diff != 0) {
                break;
            }
            // Parts of equal length are compared by character. The result is the difference of the
            // first differing characters, not just ±1, so callers should test only its sign.
            diff = curVersions[i].compareTo(minVersions[i]);
            if (diff != 0) {
                break;
            }
        }
        // If all shared parts are equal, the longer version is newer. For example, "1.2" against
        // "1.2.0" gives 2 - 3 = -1.
        diff = diff != 0 ? diff : curVersions.length - minVersions.length;
        return diff;
    }

    /**
     * Fetches system parameters. Only resultCode "01" changes state, by caching check_android and
     * register_url from the data object; "06", "00" and any other code leave the cache as it was.
     */
    private void GetSystemParam() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        final Request request = new Request.Builder()
                .url(Config.GetSystemParam)
                .post(formBody.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.i("http_error", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String responseBody = response.body().string();
                Log.v("GetSystemParam", JsonFormat.format(responseBody));
                try {
                    final JSONObject json = new JSONObject(responseBody);
                    boolean hasResultCode = json.optString("resultCode") != null;
                    if ((hasResultCode & json.optString("resultCode").equals("06"))) {
                        return;
                    }
                    hasResultCode = json.optString("resultCode") != null;
                    if ((hasResultCode & json.optString("resultCode").equals("01"))) {
                        AppDataCache.getInstance().putInt("check_android", json.optJSONObject("data").optInt("check_android"));
                        AppDataCache.getInstance().putString("register_url", json.optJSONObject("data").optString("register_url"));
                    } else if ((json.optString("resultCode").equals("00"))) {
                        return;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches the status bar to the same mode that tabs at indexes 2 to 4 use whenever another
     * component sends the "black" action.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("black")) {
                UtilsStyle.setStatusBarMode(MainActivity.this, true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so it does not outlive the activity.
        unregisterReceiver(receiver1);
    }
}
