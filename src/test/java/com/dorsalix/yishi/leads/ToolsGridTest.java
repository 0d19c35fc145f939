/*
 * Checks the second tab of MainActivity: each lead entry starts its own screen, with the "SL"
 * extra only on ll_alsl. The two add-friend entries hand off to other apps, and the second ends in
 * a toast when its app is missing.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.DataImportActivity;
import com.dorsalix.yishi.activity.IndustrialCustomersActivity;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.activity.MapSourceActivity;
import com.dorsalix.yishi.activity.NearTheSourceActivity;
import com.dorsalix.yishi.activity.ShortVideoCrazeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToolsGridTest extends AppTest {

    @Test
    public void eachLeadEntryOpensItsScreen() {
        logIn("13700000001");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tab_tow).performClick();
        // ll_gsky and ll_alsl open the same IndustrialCustomersActivity and differ only by the
        // "SL" extra.
        Object[][] entries = {{R.id.ll_gsky, IndustrialCustomersActivity.class}, {R.id.ll_alsl, IndustrialCustomersActivity.class},
                {R.id.ll_fjky, NearTheSourceActivity.class}, {R.id.ll_dtky, MapSourceActivity.class},
                {R.id.ll_dspbf, ShortVideoCrazeActivity.class}, {R.id.ll_sjdr, DataImportActivity.class}};
        for (Object[] e : entries) {
            // Cleared each round so peekNextStartedActivity sees only the intent of this click.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            main.findViewById((Integer) e[0]).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // Only ll_alsl passes "SL" with the value "SL"; every other entry sends no such extra.
            assertEquals(e[0].equals(R.id.ll_alsl) ? "SL" : null, next.getStringExtra("SL"));
            // Also builds the activity from the intent, so an entry whose screen fails on start
            // fails the test.
            assertEquals(e[1], startNextActivity().getClass());
        }
    }

    @Test
    public void addFriendEntriesHandOffToTheOtherApps() {
        logIn("13700000002");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tab_tow).performClick();
        // Cleared so getNextStartedActivity returns the intent of the first hand-off.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.ll_pljwx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_jhy).performClick();
        // The first hand-off targets another app's launcher activity by class name.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_pljdy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_jhy).performClick();
        // Robolectric's package manager knows no such app, so the second hand-off ends in the
        // install toast; the test waits for it to appear.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先安装抖音", ShadowToast.getTextOfLatestToast());
    }
}
