package com.dorsalix.yishi.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dorsalix.yishi.mediapick.PickerActivity;

import java.io.File;

import com.dorsalix.yishi.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Screens opened for a result, the system file chooser and the phone's contacts, as a user meets them. */
abstract class Flows extends AppTest {

    /** Starts the screen the host last opened for a result. */
    static Activity openForResult(Activity host) {
        // Each call takes the next pending for-result intent, so it must be called once for each
        // screen opened.
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        try {
            // Needs an explicit component in the intent; the class it names is built and run
            // through setup().
            return Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class),
                    next.intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test.
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result back to the host, as Android would. */
    static void returnTo(Activity host, Activity child) {
        // The result is read only once the child has finished and set it.
        waitUntil(child::isFinishing);
        // receiveResult matches the request by the intent the host started, which is the intent
        // the child was built from.
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The user picks this file in the system chooser that the MediaPicker opened from host. */
    static void pick(Activity host, File file) {
        Activity picker = openForResult(host);
        // Any other screen means the host did not open the picker.
        if (!(picker instanceof PickerActivity)) throw new AssertionError(picker);
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        // The chooser answers RESULT_OK with a file URI, as if the user had picked that file.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        returnTo(host, picker);
    }

    /** The phone book: rows of {name, number} or {name} without a number, one contact each. */
    static void contacts(String[]... people) {
        // Static because the provider reads it at query time, so it must be set before the screen
        // queries contacts.
        Phonebook.people = people;
        // Registered under the contacts authority, so contact queries resolve to Phonebook.
        Robolectric.setupContentProvider(Phonebook.class, "com.android.contacts");
    }

    public static class Phonebook extends ContentProvider {
        static String[][] people;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Two kinds of query: the contact list (_id, display_name) and numbers under
            // /data/phones, asked for one contact at a time.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{"data1"} : new String[]{"_id", "display_name"});
            // The index i is the contact id. For the numbers query, args[0] picks the contact, and
            // a person without a number gives an empty cursor.
            for (int i = 0; i < people.length; i++) {
                if (!phones) c.addRow(new Object[]{String.valueOf(i), people[i][0]});
                else if (args[0].equals(String.valueOf(i)) && people[i].length > 1) c.addRow(new Object[]{people[i][1]});
            }
            return c;
        }

        /**
         * Returns true so the provider counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
