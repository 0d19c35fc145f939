// Stand-in for AMap location's AMapLocationQualityReport: the state of the device's location sources.
package com.amap.api.location;

public class AMapLocationQualityReport {
    private final boolean wifiAble;
    private final int gpsSatellites;
    private final String networkType;

    AMapLocationQualityReport(boolean wifiAble, int gpsSatellites, String networkType) {
        this.wifiAble = wifiAble;
        this.gpsSatellites = gpsSatellites;
        this.networkType = networkType;
    }

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }

    public String getNetworkType() {
        return networkType;
    }

    // 未经网络定位，耗时为 0
    public long getNetUseTime() {
        return 0;
    }
}
