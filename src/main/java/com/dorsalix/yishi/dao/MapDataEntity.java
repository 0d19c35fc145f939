/*
 * Holds one map_data row and converts between that row and database values; COLUMNS fixes the
 * column order that from reads by index. Entities built by from remember the helper, which
 * getMapInfo later uses to load and cache the record's entries.
 */
package com.dorsalix.yishi.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * 一次采集记录（标题、所属用户、时间、地区、类型：1 附近拓客，2 地图拓客，5 工商搜索）。
 */
public class MapDataEntity {

    /**
     * from reads these columns by position: 0 is id, 1 title, 2 appuser_id, 3 date, 4 area, 5
     * type. Reordering this array means changing from to match.
     */
    static final String[] COLUMNS = {"_id", "title", "appuser_id", "date", "area", "type"};

    private String title;
    private Long id;
    private String appuserId;
    private String date;
    private String area;
    private int type;

    /**
     * Set only by from; entities made with the constructor leave it null.
     */
    private DaoHelper helper;
    private List<MapInfoEntity> mapInfo;

    public MapDataEntity(String title, Long id, String appuserId, String date, String area, int type) {
        this.title = title;
        this.id = id;
        this.appuserId = appuserId;
        this.date = date;
        this.area = area;
        this.type = type;
    }

    static MapDataEntity from(Cursor c, DaoHelper helper) {
        MapDataEntity entity = new MapDataEntity(c.getString(1), c.getLong(0), c.getString(2),
                c.getString(3), c.getString(4), c.getInt(5));
        entity.helper = helper;
        return entity;
    }

    ContentValues toValues() {
        ContentValues values = new ContentValues();
        // A null id is stored as NULL, which the INTEGER PRIMARY KEY turns into a new rowid.
        values.put("_id", id);
        values.put("title", title);
        values.put("appuser_id", appuserId);
        values.put("date", date);
        values.put("area", area);
        values.put("type", type);
        return values;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getArea() {
        return area;
    }

    public int getType() {
        return type;
    }

    //该记录的全部条目，首次调用时从数据库读取，之后返回同一个列表
    public synchronized List<MapInfoEntity> getMapInfo() {
        // After the first load the cached list is returned as is, so rows added to map_info later
        // are not seen through this entity.
        if (mapInfo == null) {
            mapInfo = MapInfoDaoUtil.queryByMId(helper, id);
        }
        return mapInfo;
    }
}
