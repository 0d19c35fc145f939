// Stand-in for AMap location's AMapLocationClient (a device: GPS/network fix). Reads the newest last known
// location of any provider from Android's LocationManager and reports it on the main thread, once per start.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    /**
     * Never throws here, while the library's constructor throws when its privacy consent calls
     * were not made first.
     */
    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
    }

    /**
     * The option is ignored: every startLocation gives one report, while the library honours
     * interval, once-only and GPS settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // The fix is read on the calling thread and only the callback is deferred; the library
        // locates in the background.
        final AMapLocation location = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        int errorCode = 13;
        String errorInfo = "定位失败，没有可用的定位结果";
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            errorCode = 12;
            errorInfo = "缺少定位权限";
        }
        if (best != null) {
            errorCode = 0;
            errorInfo = "success";
        }
        return new AMapLocation(best != null ? best : new Location(""), errorCode, errorInfo, qualityReport(best));
    }

    private AMapLocationQualityReport qualityReport(Location fix) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int satellites = fix != null && fix.getExtras() != null ? fix.getExtras().getInt("satellites") : 0;
        return new AMapLocationQualityReport(wifi != null && wifi.isWifiEnabled(), satellites,
                network != null ? network.getTypeName() : "UNKNOWN");
    }
}
