/*
 * Sets up process-wide services once, when the application starts. It stores the application
 * object and its context in static fields that getInstance and getContext return. It then starts
 * the HTTP helper, the utilities, the X5 web core, logging, Hawk storage, the map SDK and crash
 * reporting.
 */
package com.dorsalix.yishi;

import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.dorsalix.yishi.base.BaseApplication;
import com.dorsalix.yishi.utils.Utils;
import com.lzy.okhttputils.OkHttpUtils;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class MyApplication extends BaseApplication {

  private static MyApplication sMsApplication;
  private static Context context;

  public static MyApplication getInstance() {
    return sMsApplication;
  }

  /**
   * 程序入口
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // Both statics stay null until onCreate runs, so getContext and getInstance return null to
    // anything that runs earlier, such as attachBaseContext.
    context = getApplicationContext();


    sMsApplication = this;

    OkHttpUtils.init(this);

    Utils.init(context);

    HashMap<String, Object> map = new HashMap<>();
    // These settings are passed before initX5Environment so the web core starts with the speedy
    // class loader and the dex loader service enabled.
    map.put("use_speedy_classloader", true);
    map.put("use_dexloader_service", true);
    com.tencent.smtt.sdk.QbSdk.initTbsSettings(map);
    QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
      @Override
      public void onCoreInitFinished() {

      }

      @Override
      public void onViewInitFinished(boolean b) {

      }
    });
    // Lets the web core download over mobile data as well as Wi-Fi.
    QbSdk.setDownloadWithoutWifi(true);

    //初始化Logger
    Logger.addLogAdapter(new AndroidLogAdapter());

    //Hawk持久化
    Hawk.init(context).build();
    // Consent is recorded before initialize is called below, because the map SDK expects it first.
    SDKInitializer.setAgreePrivacy(context, true);
    //百度地图初始化
    SDKInitializer.initialize(this);
    //设置使用的坐标类型为BD09LL
    SDKInitializer.setCoordType(CoordType.BD09LL);
    //初始Bugly
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

  }

  public static Context getContext() {
    return context;

  }
}
