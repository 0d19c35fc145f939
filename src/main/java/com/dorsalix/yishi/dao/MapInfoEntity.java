/*
 * Holds one map_info row, a single shop or company entry of a record, with getters and setters for
 * editing and a pair of conversions to and from the database. from reads a cursor by column index
 * in COLUMNS order. toValues writes every column back, including _id and m_id, so an update
 * through MapInfoDaoUtil rewrites the whole row. The four boolean flags are stored as integer
 * columns.
 */
package com.dorsalix.yishi.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 采集记录里的一条（店名/企业、电话、地址等），mId 指向所属的 MapDataEntity。
 */
public class MapInfoEntity {

    /**
     * from reads by these positions: 0 is _id, 1 m_id, 2 to 7 the text columns, 8 map_type, 9 and
     * 10 latitude and longitude, 11 to 14 the four flags. Keep this array and from in step.
     */
    static final String[] COLUMNS = {"_id", "m_id", "phone", "store_name", "address", "register_date",
            "legal_representative", "registered_capital", "map_type", "latitude", "longitude",
            "is_check", "is_export", "flag1", "flag2"};

    /**
     * May be null for a new entry; MapInfoDaoUtil then sets the stored row's _id from its rowid,
     * but this field stays null.
     */
    private Long id;
    /**
     * Id of the owning map_data row; together with id it forms the table's unique key.
     */
    private Long mId;
    private String phone;
    private String storeName;
    private String address;
    private String registerDate;
    //法人-开业状态-行业
    private String legalRepresentative;
    private String registeredCapital;
    private int mapType;
    private double latitude;
    private double longitude;
    /**
     * Stored in is_check and is_export and written back as 1 or 0.
     */
    private boolean isCheck;
    private boolean isExport;
    //调用方都传 false，没有读取的地方
    private boolean flag1;
    private boolean flag2;

    /**
     * Leaves both ids null, numbers at zero and flags false; the setters fill in the rest.
     */
    public MapInfoEntity() {
    }

    public MapInfoEntity(Long id, Long mId, String phone, String storeName, String address,
                         String registerDate, String legalRepresentative, String registeredCapital,
                         int mapType, double latitude, double longitude, boolean isCheck,
                         boolean isExport, boolean flag1, boolean flag2) {
        this.id = id;
        this.mId = mId;
        this.phone = phone;
        this.storeName = storeName;
        this.address = address;
        this.registerDate = registerDate;
        this.legalRepresentative = legalRepresentative;
        this.registeredCapital = registeredCapital;
        this.mapType = mapType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isCheck = isCheck;
        this.isExport = isExport;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    /**
     * Any non-zero integer in a flag column reads as true. A NULL id or m_id reads back as 0,
     * because getLong returns 0 for a NULL field.
     */
    static MapInfoEntity from(Cursor c) {
        return new MapInfoEntity(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
                c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8),
                c.getDouble(9), c.getDouble(10), c.getInt(11) != 0, c.getInt(12) != 0,
                c.getInt(13) != 0, c.getInt(14) != 0);
    }

    /**
     * When inserted, boolean values are bound as 1 or 0, and a null id or mId is written as NULL.
     */
    ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("m_id", mId);
        values.put("phone", phone);
        values.put("store_name", storeName);
        values.put("address", address);
        values.put("register_date", registerDate);
        values.put("legal_representative", legalRepresentative);
        values.put("registered_capital", registeredCapital);
        values.put("map_type", mapType);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("is_check", isCheck);
        values.put("is_export", isExport);
        values.put("flag1", flag1);
        values.put("flag2", flag2);
        return values;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Package-private, so only the DAO code reads the owning record's id.
     */
    Long getmId() {
        return mId;
    }

    public void setmId(Long mId) {
        this.mId = mId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getLegalRepresentative() {
        return legalRepresentative;
    }

    public void setLegalRepresentative(String legalRepresentative) {
        this.legalRepresentative = legalRepresentative;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public void setRegisteredCapital(String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Returns the same field as isCheck.
     */
    public boolean getIsCheck() {
        return isCheck;
    }

    /**
     * Changes only this object; call MapInfoDaoUtil.updateMapInfoEntity to store the change.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean getIsExport() {
        return isExport;
    }

    public void setExport(boolean export) {
        isExport = export;
    }
}
