package com.dorsalix.yishi.leads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.activity.RecordDetailsActivity;
import com.dorsalix.yishi.activity.SearchResultActivity;
import com.dorsalix.yishi.base.AppDataCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/** Helpers for the lead screens: entering the app as a (member) user, letting delayed work run, tapping in dialogs. */
abstract class LeadsTest extends AppTest {

    /** The user logs in and the app opens on its main screen, which loads the account (membership) and the system settings. */
    static MainActivity enterApp(String phone, boolean member) {
        logIn(phone);
        // The VIP flag is set before MainActivity starts, so the account load reads the intended
        // value.
        Backend.store().setVip(phone, member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account and the settings load asynchronously; the app is ready only once both are in
        // the cache.
        waitUntil(() -> AppDataCache.getInstance().getString("is_vip").equals(member ? "1" : "0") && AppDataCache.getInstance().getInt("check_android") == 0);
        // Clears what MainActivity started, so nextStarted() sees only what the test itself
        // causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Lets the main looper's clock run (delayed handlers and timers) until done holds, for at most 30 seconds. */
    static void runUntil(BooleanSupplier done) {
        // Unlike waitUntil, this moves the looper clock on 100 ms per turn so delayed work fires.
        // After 30 s it returns quietly and leaves the failure to the caller's assertion.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The extras IndustrialCustomersActivity sends for a keyword with no other filter. */
    static Intent search(String keyword) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("tv_guanjianzi", keyword);
        // Filters left empty and toggle values as the screen sends them untouched. Tests that
        // check these extras rely on the same values.
        for (String k : new String[]{"districtCode", "foundStatus", "regCapita", "entType", "industry", "district"}) i.putExtra(k, "");
        return i.putExtra("phoneStatus", "1").putExtra("telephoneStatus", "3").putExtra("scopeFlag", "3");
    }

    /** Searches the companies for the keyword, saves the results as a record and opens it, as the user does. */
    static RecordDetailsActivity saveSearch(String keyword) {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search(keyword)).setup().get();
        waitUntil(() -> ((ListView) a.findViewById(R.id.lv_listView)).getCount() > 0);
        // Drops earlier starts, so startNextActivity returns the record screen opened by the tap
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a.findViewById(R.id.tv_dcsj).performClick();
        return (RecordDetailsActivity) startNextActivity();
    }

    static Intent nextStarted() {
        // Only peeks: the intent stays queued for startNextActivity.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the view that shows this text in the tree. */
    static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        // Text must match exactly; the first hit in depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps row `row` of the n-th list in the tree (depth first). */
    static void tapRow(View root, int n, int row) {
        // Throws IndexOutOfBoundsException when the tree has fewer than n+1 lists.
        ListView list = lists(root, new ArrayList<>()).get(n);
        list.performItemClick(null, row, row);
        // Runs the work posted by the click handler before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ListView> lists(View v, List<ListView> out) {
        if (v instanceof ListView) out.add((ListView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
