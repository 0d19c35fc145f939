/*
 * Opens the single SQLite file behind the collection records and creates its two tables on first
 * use. Both DAO classes obtain it through get, so they share one helper and one database
 * connection per application context.
 */
package com.dorsalix.yishi.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 采集记录数据库：map_data（一次采集）和 map_info（该次采集的每一条，m_id 指向 map_data._id）。
 * 每个应用实例共用一个。
 */
class DaoHelper extends SQLiteOpenHelper {

    private static DaoHelper sInstance;
    private final Context app;

    private DaoHelper(Context app) {
        super(app, "map_data.db", null, 1);
        this.app = app;
    }

    static synchronized DaoHelper get(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built only when none exists or the stored application context is a
        // different object. Callers passing different activities of the same app therefore still
        // share one instance.
        if (sInstance == null || sInstance.app != app) {
            sInstance = new DaoHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY here, so an id inserted as NULL is replaced by SQLite with
        // the next rowid.
        db.execSQL("CREATE TABLE map_data (_id INTEGER PRIMARY KEY, title TEXT, appuser_id TEXT,"
                + " date TEXT, area TEXT, type INTEGER)");
        // 工商搜索的条目用服务器的企业 id，同一企业可在多条记录里，所以 _id 只在一条记录内唯一
        db.execSQL("CREATE TABLE map_info (_id INTEGER, m_id INTEGER, phone TEXT,"
                + " store_name TEXT, address TEXT, register_date TEXT, legal_representative TEXT,"
                + " registered_capital TEXT, map_type INTEGER, latitude REAL, longitude REAL,"
                + " is_check INTEGER, is_export INTEGER, flag1 INTEGER, flag2 INTEGER, UNIQUE (m_id, _id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第 1 版，没有升级
    }
}
