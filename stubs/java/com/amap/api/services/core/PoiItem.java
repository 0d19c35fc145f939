// Stand-in for AMap search's PoiItem: one place found by the POI search.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String tel;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String adCode;

    /**
     * Unlike the library's PoiItem, whose constructor takes a POI id, point, title and snippet,
     * this one has no id and takes every field at once.
     */
    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String tel,
                   String provinceName, String cityName, String adName, String adCode) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.tel = tel;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.adCode = adCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }
}
