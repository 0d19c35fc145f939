/*
 * Reads, inserts and deletes map_data rows through the shared helper, turning each row into a
 * MapDataEntity. Entities returned by queries carry the helper so they can load their entries
 * later. A delete also clears the map_info rows whose m_id matches.
 */
package com.dorsalix.yishi.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 采集记录（map_data）的增删查。
 */
public class MapDataDaoUtil {

    private final DaoHelper helper;

    public MapDataDaoUtil(Context context) {
        helper = DaoHelper.get(context);
    }

    public void insertMapData(MapDataEntity entity) {
        // With a null id the row receives a fresh rowid, but the insert's return value is
        // discarded and the entity keeps null; query again to learn the id.
        helper.getWritableDatabase().insert("map_data", null, entity.toValues());
    }

    //该用户的全部记录，按插入顺序（最后一条是最新的）
    public List<MapDataEntity> queryAllMapDataEntity(String appuserId) {
        return query("appuser_id = ?", appuserId);
    }

    public MapDataEntity queryMapDataEntityById(Long id) {
        // The match is on the primary key, so at most one row comes back; the result is null when
        // none exists.
        List<MapDataEntity> list = query("_id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    //连同该记录的条目一起删除
    public void deleteMapDataEntity(MapDataEntity entity) {
        String[] args = {String.valueOf(entity.getId())};
        // Entries go first, matched on m_id with the same id string, and then the record row
        // itself.
        helper.getWritableDatabase().delete("map_info", "m_id = ?", args);
        helper.getWritableDatabase().delete("map_data", "_id = ?", args);
    }

    private List<MapDataEntity> query(String selection, String arg) {
        List<MapDataEntity> list = new ArrayList<>();
        // Rows are ordered by _id ascending, and the cursor is closed once every row has been
        // copied into the list.
        Cursor c = helper.getReadableDatabase().query("map_data", MapDataEntity.COLUMNS, selection,
                new String[]{arg}, null, null, "_id");
        while (c.moveToNext()) {
            list.add(MapDataEntity.from(c, helper));
        }
        c.close();
        return list;
    }
}
