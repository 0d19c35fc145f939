// Stand-in for AMap location's AMapLocation: Android's Location plus AMap's result fields. No reverse geocoding
// server is here, so the address fields stay empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final AMapLocationQualityReport qualityReport;

    /**
     * Package-private here, so only the location client in this package builds one; the library's
     * AMapLocation has public constructors taking a provider name or a Location.
     */
    AMapLocation(Location location, int errorCode, String errorInfo, AMapLocationQualityReport qualityReport) {
        super(location);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.qualityReport = qualityReport;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return errorInfo;
    }

    // 9 = 最后位置缓存：结果总是系统记下的最后位置
    public int getLocationType() {
        return errorCode == 0 ? 9 : 0;
    }

    public int getSatellites() {
        return qualityReport.getGPSSatellites();
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getPoiName() {
        return "";
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return qualityReport;
    }
}
