/*
 * Writes and reads map_info rows, the entries that belong to a map_data record, through the shared
 * helper. Batch inserts run in one transaction. The package-level queryByMId is what
 * MapDataEntity.getMapInfo calls to load one record's entries, sorted by _id.
 */
package com.dorsalix.yishi.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 采集条目（map_info）的批量插入、更新和按记录查询。
 */
public class MapInfoDaoUtil {

    private final DaoHelper helper;

    public MapInfoDaoUtil(Context context) {
        helper = DaoHelper.get(context);
    }

    //同一记录里 id 已存在时替换；没有 id 的条目取行号作 id
    public void insertMultiMapInfoEntity(List<MapInfoEntity> entities) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MapInfoEntity entity : entities) {
                // REPLACE removes any row with the same (m_id, _id) pair and inserts the new one,
                // so a repeated id overwrites the earlier entry.
                long row = db.insertWithOnConflict("map_info", null, entity.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
                if (entity.getId() == null) {
                    // SQLite treats NULLs in a UNIQUE constraint as distinct, so an entry without
                    // an id is inserted with a NULL _id; this copies its rowid in, for example the
                    // row at rowid 57 gets _id 57.
                    db.execSQL("UPDATE map_info SET _id = rowid WHERE rowid = ?", new Object[]{row});
                }
            }
            // Without this mark endTransaction rolls back, so an exception on any entity discards
            // the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateMapInfoEntity(MapInfoEntity entity) {
        // Matches on the (m_id, _id) pair. A null id becomes the string "null" through
        // String.valueOf and matches no row.
        helper.getWritableDatabase().update("map_info", entity.toValues(), "m_id = ? AND _id = ?",
                new String[]{String.valueOf(entity.getmId()), String.valueOf(entity.getId())});
    }

    static List<MapInfoEntity> queryByMId(DaoHelper helper, Long mId) {
        List<MapInfoEntity> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query("map_info", MapInfoEntity.COLUMNS, "m_id = ?",
                new String[]{String.valueOf(mId)}, null, null, "_id");
        while (c.moveToNext()) {
            list.add(MapInfoEntity.from(c));
        }
        c.close();
        return list;
    }
}
