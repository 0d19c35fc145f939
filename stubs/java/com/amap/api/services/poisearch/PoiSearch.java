// Stand-in for AMap POI search (an outside server): searches the POI data file stubs/poi.json by keyword,
// by distance from the bound's centre (or within the city when the query is city-limited) and by page, and
// answers on the main thread as the real asynchronous search does.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * Never throws here; the library's search throws when its privacy consent calls were not made.
     */
    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The file search runs on the calling thread, so a missing or malformed data file throws from
     * here; the callback always gets CODE_AMAP_SUCCESS, while the library searches in the
     * background and reports failures through rCode.
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        final ArrayList<PoiItem> found = new ArrayList<>();
        try {
            JSONArray places = new JSONArray(new String(Files.readAllBytes(
                    Paths.get("stubs/poi.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                PoiItem item = new PoiItem(new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")),
                        p.getString("name"), p.getString("address"), p.getString("tel"), p.getString("province"),
                        p.getString("city"), p.getString("adname"), p.getString("adcode"));
                boolean named = p.getString("name").contains(query.keyword) || p.getString("type").contains(query.keyword);
                boolean inCity = !query.cityLimit || query.city.equals(item.getCityName())
                        || item.getAdCode().startsWith(query.city.replaceAll("(00)+$", ""));
                if (named && inCity && (bound == null || distance(bound.center, item.getLatLonPoint()) <= bound.radius)) {
                    found.add(item);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("POI data file", e);
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(bound.center, a.getLatLonPoint()), distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min((Math.max(query.pageNum, 1) - 1) * query.pageSize, found.size());
        return new ArrayList<>(found.subList(from, Math.min(from + query.pageSize, found.size())));
    }

    // 球面距离（米）
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 1;
        boolean cityLimit;

        // 城市为城市名或行政区划码（如 330100 含 3301xx）；只在 cityLimit 时限定结果
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
