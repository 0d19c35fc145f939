/*
 * Exercises MainActivity's records tab through Robolectric: searches saved with saveSearch appear
 * newest first with their name, entry count and local time, outlive a rebuilt MainActivity, open
 * RecordDetailsActivity, and can be deleted. One test replaces the default time zone, so the zone
 * captured per test instance is put back after every test by restoreZone. close sits between the
 * two MainActivity instances of a test: it lets the start-up timer fire, then removes the
 * destroyed screen's receivers before the next screen is built.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.activity.MainFourFragment;
import com.dorsalix.yishi.activity.RecordDetailsActivity;
import com.dorsalix.yishi.dao.MapDataDaoUtil;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RecordsTabTest extends LeadsTest {
    /**
     * JUnit 4 builds a new instance for every test method, so this holds the zone that was default
     * before the current test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Opens the fourth tab and returns the root view of the MainFourFragment it shows; the
     * AssertionError makes a missing fragment fail here with a message instead of as a
     * NullPointerException at the first findViewById.
     */
    private static View recordsTab(MainActivity main) {
        main.findViewById(R.id.ll_tab_four).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFourFragment) return f.getView();
        }
        throw new AssertionError("no records tab");
    }

    /** Destroys the screen and, as Android does for a destroyed activity, drops the receivers it leaked. */
    private static void close(ActivityController<MainActivity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity's Timer announces the records tab one second after the start: let it land first
        long due = System.currentTimeMillis() + 1100;
        waitUntil(() -> System.currentTimeMillis() > due);
        screen.pause().stop().destroy();
        // The receiver list is copied first because unregisterReceiver changes the registered
        // receivers while the loop walks them.
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            // Only receivers registered on this screen's base context go; those of the application
            // or of other screens stay registered.
            if (w.getContext() == screen.get().getBaseContext()) app.unregisterReceiver(w.getBroadcastReceiver());
        }
    }

    /**
     * Builds a fresh row view from the adapter with no convertView, so the row need not be laid
     * out on screen; the id must name a TextView in the row layout or the cast or lookup fails.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSavedRecordsNewestFirstAcrossRestarts() {
        // a zone (within ±12 h of UTC) where it is now 18:30, an afternoon hour
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(66_600_000L + 43_200_000L - System.currentTimeMillis(), 86_400_000L) - 43_200_000, "18:30"));
        logIn("13750000001");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = recordsTab(first.get()).findViewById(R.id.lv_listView);
        saveSearch("蓝海");
        saveSearch("深圳");
        // Saved records reach the list asynchronously, so the test waits for both rows before
        // reading them.
        waitUntil(() -> list.getCount() == 2);
        // Newest first: 深圳 was saved after 蓝海, so it is row 0.
        assertEquals("名称：深圳", text(list, 0, R.id.tv_title));
        assertEquals("数量：3 条", text(list, 0, R.id.tv_size));
        // The hour must read 18, which holds only if the time is printed in the default zone set
        // above.
        assertTrue(text(list, 0, R.id.tv_date).matches("时间：\\d{4}-\\d\\d-\\d\\d 18:\\d\\d:\\d\\d"));

        // With the first screen and its receivers gone, the rows the rebuilt screen lists can only
        // come from what was saved.
        close(first);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView again = recordsTab(main).findViewById(R.id.lv_listView);
        saveSearch("杭州");
        // Three rows: the two records from before the restart plus 杭州.
        waitUntil(() -> again.getCount() == 3);
        assertEquals("名称：杭州", text(again, 0, R.id.tv_title));
        assertEquals("名称：蓝海", text(again, 2, R.id.tv_title));
        // The row's ll_item click starts RecordDetailsActivity for 蓝海, the oldest record, which
        // startNextActivity hands back.
        again.getAdapter().getView(2, null, again).findViewById(R.id.ll_item).performClick();
        RecordDetailsActivity record = (RecordDetailsActivity) startNextActivity();
        // The 蓝海 record holds one entry, the same count the dao check in the delete test finds.
        assertEquals(" ( 1 )", ((TextView) record.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void deletesARecordWithItsEntries() {
        logIn("13750000002");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ListView list = recordsTab(main).findViewById(R.id.lv_listView);
        // The activity saveSearch returns carries the new record's id as the "id" extra; a missing
        // extra would read 0.
        Long kept = saveSearch("蓝海").getIntent().getLongExtra("id", 0);
        Long gone = saveSearch("杭州").getIntent().getLongExtra("id", 0);
        waitUntil(() -> list.getCount() == 2);
        // Row 0 is the newest record, 杭州, the one whose id is in gone.
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete);
        delete.performClick();
        // The same row view is clicked twice; the assertions below require that only one record
        // disappears, so the second click must not remove 蓝海 as well.
        delete.performClick();
        // A fixed 400 ms wait instead of waiting for the count to drop, so a late deletion caused
        // by the second click would still be caught.
        long due = System.currentTimeMillis() + 400;
        waitUntil(() -> System.currentTimeMillis() > due);
        assertEquals(1, list.getCount());
        assertEquals("名称：蓝海", text(list, 0, R.id.tv_title));
        // Reads the database directly: the deleted record must no longer be found and the kept one
        // must still have its single entry.
        MapDataDaoUtil dao = new MapDataDaoUtil(main);
        assertNull(dao.queryMapDataEntityById(gone));
        assertEquals(1, dao.queryMapDataEntityById(kept).getMapInfo().size());
        screen.pause().stop().destroy();
        // Unlike close, nothing is unregistered here: after destroy the screen itself must have
        // dropped every receiver for "update_db_data", while receivers of other contexts or other
        // actions pass the check.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(w.getContext() != main.getBaseContext() || !w.getIntentFilter().hasAction("update_db_data"));
        }
    }
}
