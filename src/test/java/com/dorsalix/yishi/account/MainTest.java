/*
 * Exercises MainActivity after login: the system parameters it caches, the tab bar, the account
 * data and links of the 我的 tab, confirming a scanned PC login, the update dialog, and destroying
 * the activity while answers are still pending. Backend.fault puts a canned answer on one path,
 * and Backend.quiet is waited on when no request may still be in flight.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.activity.MainHomeFragment;
import com.dorsalix.yishi.activity.MainThreeFragment;
import com.dorsalix.yishi.base.AppDataCache;
import com.huawei.hms.ml.scan.HmsScan;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Backend;

public class MainTest extends AccountTest {

    @Test
    public void tabsSwitchAndSystemParametersAreKept() {
        logIn("13700110021");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty register_url shows the system parameters have been cached; check_android is
        // read only after that.
        waitUntil(() -> !AppDataCache.getInstance().getString("register_url").isEmpty());
        assertEquals("https://app.example/static/app/dist/#/register?inviter_id=", AppDataCache.getInstance().getString("register_url"));
        assertEquals(0, AppDataCache.getInstance().getInt("check_android"));
        ViewPager pager = main.findViewById(R.id.vp_main);
        // The ids are in page order, not name order: ll_tab_tow is page 1, ll_tab_four 2,
        // ll_tab_five 3, ll_tab_three 4, and ll_tab_one 0, which (i + 1) % 5 gives at i = 4.
        // Starting at page 0 makes every click change the page.
        int[] tabs = {R.id.ll_tab_tow, R.id.ll_tab_four, R.id.ll_tab_five, R.id.ll_tab_three, R.id.ll_tab_one};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 5, pager.getCurrentItem());
        }
    }

    @Test
    public void mineShowsMyAccountAndMembership() {
        String phone = "13700110022";
        logIn(phone);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View mine = page(controller.get(), MainThreeFragment.class);
        // tv_phone showing the phone marks the user info as loaded; the expected name is 用户 plus
        // the phone's last four digits.
        waitUntil(() -> text(mine, R.id.tv_phone).equals(phone));
        assertEquals("用户0022", text(mine, R.id.tv_name));
        assertEquals("开通会员", text(mine, R.id.tv_kthy));
        assertEquals(View.GONE, mine.findViewById(R.id.ll_vip).getVisibility());
        assertEquals("0", AppDataCache.getInstance().getString("is_vip"));
        Backend.store().setVip(phone, true);
        // Pause and resume make the tab load the user info again, which now reports the membership
        // just set in the store.
        controller.pause().resume();
        waitUntil(() -> text(mine, R.id.tv_kthy).equals("续费会员"));
        assertEquals("会员有效期：" + Backend.store().user(phone).get("vip_time_end"), text(mine, R.id.tv_hyyxq));
        assertEquals("1", AppDataCache.getInstance().getString("is_vip"));
    }

    @Test
    public void mineLinksOpenTheAccountScreens() {
        logIn("13700110023");
        View mine = page(Robolectric.buildActivity(MainActivity.class).setup().get(), MainThreeFragment.class);
        waitUntil(() -> text(mine, R.id.tv_phone).equals("13700110023"));
        int[] links = {R.id.ll_yqhy, R.id.ll_wdyq, R.id.ll_wdqb, R.id.ll_xiaohao, R.id.tv_kthy, R.id.ll_setting, R.id.ll_xxzx, R.id.ll_contact_us};
        String[] screens = {"QrCode", "MyInvitation", "MyWallet", "XiaoHao", "BuyMember", "Setting", "SystemMessage", "CustomerService"};
        for (int i = 0; i < links.length; i++) {
            // Clearing the started-activity queue makes asked() report this click's screen, not
            // one left over from an earlier click.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            mine.findViewById(links[i]).performClick();
            assertEquals("com.dorsalix.yishi.activity." + screens[i] + "Activity", asked());
        }
        // The name link is checked on its own: its screen is started so the nickname and phone
        // handed to it can be read.
        mine.findViewById(R.id.tv_name).performClick();
        Activity info = startNextActivity();
        assertEquals("用户0023", text(info, R.id.et_nickname));
        assertEquals("13700110023", text(info, R.id.tv_phone));
    }

    @Test
    public void scannedPcLoginCodeIsConfirmed() {
        logIn("13700110024");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, MainHomeFragment.class).findViewById(R.id.tv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 1, and receiveResult answers that
        // same intent with a scan whose path ends in the PC token pc-7f3a.
        assertEquals(1, scan.requestCode);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("https://app.example/static/app/dist/#/scanLogin/pc-7f3a")));
        Activity confirm = startNextActivity();
        // Opening the confirm screen already records the token in a scanlogin row, before any tap.
        waitUntil(() -> !Backend.store().rows("scanlogin", null).isEmpty());
        assertEquals("pc-7f3a", Backend.store().rows("scanlogin", null).get(0).get("token"));
        failsTwice(confirm, R.id.tv_qddl, "/app/user/scanLoginAffirm");
        // Status 0 disables the account, so the tap gets 登录已失效 and the screen stays open;
        // restoring 1 lets the next tap succeed.
        Backend.store().setUser("13700110024", "status", "0");
        tap(confirm, R.id.tv_qddl);
        waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
        assertFalse(confirm.isFinishing());
        Backend.store().setUser("13700110024", "status", "1");
        tap(confirm, R.id.tv_qddl);
        waitUntil(confirm::isFinishing);
        assertEquals("操作成功", toast());
        assertEquals("2", Backend.store().rows("scanlogin", "13700110024").get(0).get("status"));
        assertEquals("pc-7f3a", Backend.store().rows("scanlogin", "13700110024").get(0).get("token"));
    }

    @Test
    public void updateIsOfferedOnlyForAVersionAboveTheInstalledOne() {
        logIn("13700110025");
        // Fixes the installed version at 1.2.0: an equal 1.2.0 and a null data field must show no
        // dialog, and only 1.3.0 does.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dorsalix.yishi").versionName = "1.2.0";
        // answer is a success envelope whose data is the %s; version puts one value into both
        // version_no and version_name through %1$s.
        String path = "/app/version/getNewVersion", answer = "{\"resultCode\":\"01\",\"message\":\"\",\"data\":%s}";
        String version = "{\"version_no\":\"%1$s\",\"version_name\":\"%1$s\",\"is_must_update\":0}";
        Backend.fault(path, String.format(answer, String.format(version, "1.2.0")));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for quiet proves the version answer was handled before checking that no dialog
        // appeared.
        waitUntil(Backend::quiet);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Backend.fault(path, String.format(answer, "null"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(Backend::quiet);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Backend.fault(path, String.format(answer, String.format(version, "1.3.0")));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 1.3.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void leavingMineBeforeItsAnswersArriveEndsNothing() throws Exception {
        logIn("13700110026");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SwipeRefreshLayout swipe = page(controller.get(), MainThreeFragment.class).findViewById(R.id.chat_swipe_layout);
        // what a pull starts when its spinner animation ends (view animations do not play here)
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        // MainActivity's Timer announces the records tab one second after the start: let it land first
        long start = System.currentTimeMillis() + 1100;
        waitUntil(() -> Backend.quiet() && System.currentTimeMillis() > start);
        // a slow server: the tab asks for the user info again, the user pulls and leaves before it comes
        synchronized (Backend.store()) {
            controller.pause().resume();
            ((SwipeRefreshLayout.OnRefreshListener) pulled.get(swipe)).onRefresh();
            controller.pause().stop().destroy();
        }
        // No assertion follows: waiting 2500 ms lets the held answers arrive after destroy, and
        // the test passes if handling them throws nothing.
        long due = System.currentTimeMillis() + 2500;
        waitUntil(() -> System.currentTimeMillis() > due);
    }
}
