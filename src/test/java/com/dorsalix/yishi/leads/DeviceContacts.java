/*
 * Provides a minimal in-memory contacts provider, registered under ContactsContract.AUTHORITY, so
 * the app's contact writes land in SQLite tables the tests can read back. install must run before
 * the app writes contacts. insert routes the RawContacts URI to raw_contacts and every other URI
 * to data. Every query, whatever its URI or arguments, returns phone rows joined with the name row
 * of the same raw contact. Delete and update throw.
 */
package com.dorsalix.yishi.leads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's contacts provider as the app uses it: raw contacts, their name and phone rows, and the phone list. */
public class DeviceContacts extends ContentProvider {
    /**
     * Created in onCreate, so every installed instance starts with empty tables.
     */
    private SQLiteDatabase db;

    static void install() {
        // Each call builds and registers a new provider instance, so contacts from an earlier
        // install are not carried over.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** "name:number" of every phone row on the device. */
    static List<String> phones(android.content.Context context) {
        List<String> out = new ArrayList<>();
        // display_name here is the data1 of the matching name row, aliased by the query below.
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndex("display_name")) + ":" + c.getString(c.getColumnIndex("data1")));
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that disappears with the instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the exact RawContacts URI goes to raw_contacts; the Data URI and anything else go
        // to data.
        String table = uri.equals(ContactsContract.RawContacts.CONTENT_URI) ? "raw_contacts" : "data";
        // insertOrThrow throws on failure rather than returning -1. The returned URI ends in the
        // new row id, which the caller can reuse as raw_contact_id.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Projection, selection and sort are ignored. The inner join drops phone rows with no name
        // row, and a raw contact with two name rows would list its phone twice.
        return db.rawQuery("SELECT p.data1 AS data1, n.data1 AS display_name FROM data p JOIN data n ON n.raw_contact_id = p.raw_contact_id"
                + " AND n.mimetype = 'vnd.android.cursor.item/name' WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2'", null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
