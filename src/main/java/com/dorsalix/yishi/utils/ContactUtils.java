/*
 * Walks every contact and runs a second query on each contact's id to fetch its phone numbers.
 * Entries keep the contact's display name and follow the order of the contacts cursor.
 */
package com.dorsalix.yishi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorsalix.yishi.model.MyContacts;

import java.util.ArrayList;

/**
 * 读取手机里的全部联系人：每个号码一条；没有号码的联系人一条，号码为 null。
 */
public class ContactUtils {

    public static ArrayList<MyContacts> getAllContacts(Context context) {
        ArrayList<MyContacts> contacts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        // A null contacts cursor gives an empty list.
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            // One query per contact, so N contacts cost N+1 queries in total.
            Cursor phones = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                    Phone.CONTACT_ID + "=?", new String[]{cursor.getString(0)}, null);
            boolean hasPhone = false;
            while (phones != null && phones.moveToNext()) {
                //去掉号码里的空格和横线
                contacts.add(new MyContacts(name, phones.getString(0).replaceAll("[\\s-]", "")));
                hasPhone = true;
            }
            if (phones != null) {
                phones.close();
            }
            if (!hasPhone) {
                contacts.add(new MyContacts(name, null));
            }
        }
        cursor.close();
        return contacts;
    }
}
