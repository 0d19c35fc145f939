/*
 * Checks nearby collection on NearTheSourceActivity. A keyword is collected around a centre, which
 * is either the device's last GPS fix or a place picked on PoiSearchActivity, and the leads found
 * are saved as a record that opens in RecordDetailsActivity. open logs in and grants location
 * permissions before the screen is built. collect types the keyword, taps the button, checks the
 * label and runs the looper until the record screen is queued. The third test stops a running
 * collection through the leave dialog and then starts a new one on the same screen.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.NearTheSourceActivity;
import com.dorsalix.yishi.activity.PoiSearchActivity;
import com.dorsalix.yishi.activity.RecordDetailsActivity;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.dao.MapDataDaoUtil;
import com.dorsalix.yishi.dao.MapDataEntity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class NearTheSourceTest extends LeadsTest {

    private static NearTheSourceActivity open(String phone) {
        logIn(phone);
        // Permissions are granted before setup so the screen has them as soon as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(NearTheSourceActivity.class).setup().get();
    }

    /** Types the keyword, starts the collection and opens the record it saves. */
    private static RecordDetailsActivity collect(NearTheSourceActivity a, String keyword) {
        ((TextView) a.findViewById(R.id.et_edittext)).setText(keyword);
        a.findViewById(R.id.tv_ljcj).performClick();
        // The label changes as soon as the tap is handled. runUntil then advances the looper clock
        // in 100 ms steps until the record screen is queued or 30 seconds pass.
        assertEquals("正在采集...", ((TextView) a.findViewById(R.id.tv_ljcj)).getText().toString());
        runUntil(() -> nextStarted() != null);
        assertEquals("重新采集", ((TextView) a.findViewById(R.id.tv_ljcj)).getText().toString());
        return (RecordDetailsActivity) startNextActivity();
    }

    private static void deviceAtWestLake() {
        // A GPS fix stamped with the current time is set as the last known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void collectsPhoneLeadsWithinFiveKilometresOfTheDevice() {
        deviceAtWestLake();
        NearTheSourceActivity a = open("13730000001");
        RecordDetailsActivity record = collect(a, "餐厅");
        // The latest toast names a found lead and its phone, joined by a hyphen.
        assertEquals("河畔家常菜餐厅-0571-80000005", ShadowToast.getTextOfLatestToast());
        ListView rows = record.findViewById(R.id.lv_listView);
        // 湖畔小厨, 青竹面馆, 老街坊, 河畔家常菜 have a phone; 晨光西餐厅 has none; 远郊农家餐厅 is 8 km away
        assertEquals(4, rows.getCount());
        assertEquals("湖畔小厨餐厅", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title)).getText().toString());
        // The keyword is also logged as a searchrecord row under the user's phone.
        assertEquals("餐厅", Backend.store().rows("searchrecord", "13730000001").get(0).get("keywords"));
    }

    @Test
    public void aPickedPlaceBecomesTheCentre() {
        // This test sets no device location, so the centre comes from the picked place.
        NearTheSourceActivity a = open("13730000002");
        a.findViewById(R.id.ll_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The address row starts the place search for a result under request code 1011.
        assertEquals(1011, pick.requestCode);
        PoiSearchActivity p = Robolectric.buildActivity(PoiSearchActivity.class, pick.intent).setup().get();
        ((TextView) p.findViewById(R.id.et_search)).setText("农家");
        p.findViewById(R.id.tv_search).performClick();
        ListView places = p.findViewById(R.id.lv_listView);
        waitUntil(() -> places.getCount() > 0);
        places.performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are fed back to the first screen by hand.
        shadowOf(a).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("远郊农家餐厅", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        // Clearing the queue stops the picker's intent from ending collect's wait on nextStarted
        // too early.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        RecordDetailsActivity record = collect(a, "餐厅");
        assertEquals(1, ((ListView) record.findViewById(R.id.lv_listView)).getCount());
        List<MapDataEntity> saved = new MapDataDaoUtil(a).queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
        // The last entry of the saved list is read, and its area follows the picked place.
        assertEquals("浙江省-杭州市-余杭区", saved.get(saved.size() - 1).getArea());
    }

    @Test
    public void aStoppedCollectionKeepsWhatItFoundAndTheNextOneRunsAfresh() {
        deviceAtWestLake();
        NearTheSourceActivity a = open("13730000003");
        ((TextView) a.findViewById(R.id.et_edittext)).setText("餐厅");
        a.findViewById(R.id.tv_ljcj).performClick();
        // The first toast shows that at least one lead was found before the stop tap.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        a.findViewById(R.id.tv_ljcj).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("采集数据中, 确定离开？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // Confirming the leave dialog stops the run, resets the label and opens a record of what
        // was found so far.
        assertEquals("开始采集", ((TextView) a.findViewById(R.id.tv_ljcj)).getText().toString());
        RecordDetailsActivity stopped = (RecordDetailsActivity) startNextActivity();
        assertEquals(1, ((ListView) stopped.findViewById(R.id.lv_listView)).getCount());

        // Two seconds of looper time pass before the next run. Its three rows show that the
        // stopped run's lead was not carried over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecordDetailsActivity next = collect(a, "超市");
        // 便民超市, 惠多多超市, 邻里生鲜超市
        assertEquals(3, ((ListView) next.findViewById(R.id.lv_listView)).getCount());
    }
}
