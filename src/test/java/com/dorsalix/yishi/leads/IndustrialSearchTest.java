/*
 * Drives the company search screen through Robolectric and checks both the extras it sends to the
 * result screen and what that screen lists. Most tests log in under their own phone number and
 * build IndustrialCustomersActivity. They set filters through the region dialog, the drawer
 * fragment found by drawer() and the toggle rows, then type a keyword and tap search. nextStarted
 * reads the intent before startNextActivity opens it. tapRow picks lists by their depth-first
 * index. The last test skips login and expects a dialog that leads to the login screen.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.IndustrialCustomersActivity;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.SearchResultActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class IndustrialSearchTest extends LeadsTest {

    @Test
    public void regionFiltersAndIndustryNarrowTheCompanySearch() {
        logIn("13710000001");
        IndustrialCustomersActivity a = Robolectric.buildActivity(IndustrialCustomersActivity.class).setup().get();
        // Tapping search while the keyword box is empty must answer with the keyword-required
        // toast.
        a.findViewById(R.id.tv_ckjg).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // The tap is repeated inside the wait until a dialog exists, because a tap made before the
        // screen is ready may open nothing.
        waitUntil(() -> { a.findViewById(R.id.ll_ssq).performClick(); return ShadowDialog.getLatestDialog() != null; });
        // tapRow counts lists depth first, so index 2 is the third list in the dialog and row 0 is
        // its first entry.
        tapRow(dialogView(), 2, 0);            // 广东省 / 深圳市 / 南山区
        tapText(dialogView(), "确定");
        assertEquals("广东省深圳市南山区", ((TextView) a.findViewById(R.id.tv_ssq)).getText().toString());

        a.findViewById(R.id.tv_right).performClick();
        // The drawer's fragment view is built after the tap, so the wait checks for both the view
        // and the capital option.
        waitUntil(() -> drawer(a).getView() != null && drawer(a).getView().findViewById(R.id.tv_zczb4) != null);
        drawer(a).getView().findViewById(R.id.tv_zczb4).performClick();     // 500-1000 万
        drawer(a).getView().findViewById(R.id.tv_qylx1).performClick();     // 有限责任公司
        drawer(a).getView().findViewById(R.id.tv_ckjg).performClick();

        a.findViewById(R.id.ll_industry).performClick();
        // The industry picker uses the same drawer, and the wait ends once its second list holds
        // two entries.
        waitUntil(() -> drawer(a).getView() != null && ((ListView) drawer(a).getView().findViewById(R.id.xListView2)).getCount() == 2);
        tapRow(drawer(a).getView(), 1, 0);     // 食品批发
        drawer(a).getView().findViewById(R.id.tv_queding).performClick();
        // Confirming writes the chosen industry into tv_industry2 on the main screen, so the test
        // waits for that text instead of asserting at once.
        waitUntil(() -> "食品批发".equals(((TextView) a.findViewById(R.id.tv_industry2)).getText().toString()));

        ((TextView) a.findViewById(R.id.tv_guanjianzi)).setText("深圳");
        a.findViewById(R.id.tv_ckjg).performClick();
        // peekNextStartedActivity leaves the intent queued, so startNextActivity below can still
        // open the result screen.
        Intent search = nextStarted();
        // The region goes out as a district code, not as the label text, and the fourth capital
        // option is sent as "4".
        assertEquals("440305", search.getStringExtra("districtCode"));
        assertEquals("4", search.getStringExtra("regCapita"));
        assertEquals("有限责任公司", search.getStringExtra("entType"));
        assertEquals("食品批发", search.getStringExtra("industry"));
        SearchResultActivity results = (SearchResultActivity) startNextActivity();
        ListView list = results.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        // Only one company matches all five filters, and tv_tv2 shows that count as "1+".
        assertEquals(1, list.getCount());
        assertEquals("1+", ((TextView) results.findViewById(R.id.tv_tv2)).getText().toString());
        assertEquals("深圳市蓝海食品贸易有限公司", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void buildingScanSearchesHouses() {
        logIn("13710000002");
        // The "SL" extra switches the screen to another title and hides the industry row.
        IndustrialCustomersActivity a = Robolectric.buildActivity(IndustrialCustomersActivity.class, new Intent().putExtra("SL", "SL")).setup().get();
        assertEquals("AI扫楼", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_industry).getVisibility());
        ((TextView) a.findViewById(R.id.tv_guanjianzi)).setText("南山");
        ((TextView) a.findViewById(R.id.tv_guanjianzi)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action runs the search without tv_ckjg, and the keyword is logged
        // as a searchrecord row under the user's phone.
        waitUntil(() -> !Backend.store().rows("searchrecord", "13710000002").isEmpty());
        assertEquals("南山", Backend.store().rows("searchrecord", "13710000002").get(0).get("keywords"));
        SearchResultActivity results = (SearchResultActivity) startNextActivity();
        ListView list = results.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals("南山科技园创业大厦", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void phoneLandlineAndBusinessTogglesGoWithTheSearch() {
        logIn("13710000003");
        // This company has an empty mobile, a landline and a scope that contains the keyword, so
        // it fits the three toggles set below.
        Backend.store().insert("company", null, Map.of("id", "7101", "entName", "杭州青禾商贸有限公司", "scope", "翠柏盆景销售", "openStatus", "存续",
                "startDate", "2020-01-01", "districtCode", "330106", "industry", "服装零售", "phone", "", "telephone", "0571-86000001"));
        IndustrialCustomersActivity a = Robolectric.buildActivity(IndustrialCustomersActivity.class).setup().get();
        a.findViewById(R.id.tv_wu1).performClick();     // 手机号码: 无
        a.findViewById(R.id.tv_you2).performClick();    // 座机: 有
        a.findViewById(R.id.tv_you3).performClick();    // 主营业务: 有
        ((TextView) a.findViewById(R.id.tv_guanjianzi)).setText("翠柏");
        a.findViewById(R.id.tv_ckjg).performClick();
        Intent search = nextStarted();
        // The toggles change phoneStatus from its default "1" to "0", and change telephoneStatus
        // and scopeFlag from "3" to "1" (see LeadsTest.search).
        assertEquals("0", search.getStringExtra("phoneStatus"));
        assertEquals("1", search.getStringExtra("telephoneStatus"));
        assertEquals("1", search.getStringExtra("scopeFlag"));
        SearchResultActivity results = (SearchResultActivity) startNextActivity();
        ListView list = results.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        assertEquals("杭州青禾商贸有限公司", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void industryResetClearsTheShownRowAndSurvivesAnEmptyList() {
        logIn("13710000004");
        IndustrialCustomersActivity a = Robolectric.buildActivity(IndustrialCustomersActivity.class).setup().get();
        a.findViewById(R.id.ll_industry).performClick();
        waitUntil(() -> drawer(a).getView() != null && ((ListView) drawer(a).getView().findViewById(R.id.xListView2)).getCount() == 2);
        View d = drawer(a).getView();
        tapRow(d, 0, 1);                       // 信息技术服务业 with both its entries
        // After reset, the second list still shows 软件开发 in its first row, so that entry can be
        // picked and confirmed again.
        d.findViewById(R.id.tv_chongzhi).performClick();
        ListView right = d.findViewById(R.id.xListView2);
        assertEquals("软件开发", ((TextView) right.getAdapter().getView(0, null, right).findViewById(R.id.tv_name1)).getText().toString());
        tapRow(d, 1, 0);
        d.findViewById(R.id.tv_queding).performClick();
        waitUntil(() -> "软件开发".equals(((TextView) a.findViewById(R.id.tv_industry2)).getText().toString()));
        assertEquals("软件开发", ((TextView) a.findViewById(R.id.tv_industry2)).getText().toString());

        // From here on, the industry-list endpoint answers with resultCode 01 and an empty data
        // array for the screen built below.
        Backend.fault("/app/crawler/getIndustryList", "{\"resultCode\":\"01\",\"data\":[]}");
        IndustrialCustomersActivity b = Robolectric.buildActivity(IndustrialCustomersActivity.class).setup().get();
        // An empty reply leaves no count to wait for, so three seconds of wall-clock time pass
        // before the drawer is opened.
        long answered = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > answered);
        b.findViewById(R.id.ll_industry).performClick();
        // Reset on an empty industry list must not fail, and the first list stays at zero rows.
        drawer(b).getView().findViewById(R.id.tv_chongzhi).performClick();
        assertEquals(0, ((ListView) drawer(b).getView().findViewById(R.id.xListView1)).getCount());
    }

    @Test
    public void expiredSessionOffersLogin() {
        // No logIn call precedes this build, and the dialog's confirm button must open
        // LoginActivity.
        IndustrialCustomersActivity a = Robolectric.buildActivity(IndustrialCustomersActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertTrue(startNextActivity() instanceof LoginActivity);
    }

    /**
     * Returns the fragment held in drawer_content, or null before one is added, which is why
     * callers check getView first.
     */
    private static Fragment drawer(IndustrialCustomersActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }
}
