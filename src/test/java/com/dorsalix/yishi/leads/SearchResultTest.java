/*
 * Drives SearchResultActivity against rows written straight into the backend's "company" and
 * "house" tables. The company search shows a first page of 10 and loads the rest, and the "SL"
 * extra switches the screen to the house search. Error answers must end the loading view, and a
 * row can be exported to device contacts once permission is granted after a refusal. Each test
 * logs in under its own phone number, and Backend.fault makes a path answer with a fixed body.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.EnterpriseDetailActivity;
import com.dorsalix.yishi.activity.RecordDetailsActivity;
import com.dorsalix.yishi.activity.SearchResultActivity;
import com.dorsalix.yishi.utils.PermissionUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class SearchResultTest extends LeadsTest {

    @Test
    public void pagesThroughResultsAndSavesThemAsRecord() {
        logIn("13720000001");
        // Twelve matching companies (ids 7001 to 7012, phones 13600001001 to 13600001012) are two
        // more than the backend's page of 10, so the first answer is a full page and one load-more
        // brings the last two.
        for (int n = 1; n <= 12; n++) {
            Backend.store().insert("company", null, Map.of("id", String.valueOf(7000 + n), "entName", "宁波翔鹰第" + n + "贸易有限公司",
                    "legalPerson", "林" + n, "openStatus", "存续", "startDate", "2020-01-01", "districtCode", "330203",
                    "industry", "食品批发", "phone", "1360000" + (1000 + n), "regCapital", "100万人民币", "regCapitalMoney", "100"));
        }
        // Every inserted entName contains 翔鹰, which the backend search matches by substring.
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search("翔鹰")).setup().get();
        ListView list = a.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        assertEquals(10, list.getCount());
        // The backend answers a total of 12 with the first page; the screen shows it as "12+".
        assertEquals("12+", ((TextView) a.findViewById(R.id.tv_tv2)).getText().toString());
        a.findViewById(R.id.tv_load_more).performClick();
        // Page 2 adds rows 11 and 12, so the count reaches 12 and tv_tv4 then shows the plain
        // total.
        waitUntil(() -> list.getCount() == 12);
        assertEquals("12", ((TextView) a.findViewById(R.id.tv_tv4)).getText().toString());

        // Saving the loaded results makes a record of all 12 rows, not just the first page, and
        // opens its details.
        a.findViewById(R.id.tv_dcsj).performClick();
        RecordDetailsActivity record = (RecordDetailsActivity) startNextActivity();
        assertEquals(" ( 12 )", ((TextView) record.findViewById(R.id.tv_count)).getText().toString());
        ListView rows = record.findViewById(R.id.lv_listView);
        assertEquals(12, rows.getCount());
    }

    @Test
    public void buildingScanLoadsMoreHouses() {
        logIn("13720000002");
        // The same twelve-row setup in the "house" table, which only the house search reads.
        for (int n = 1; n <= 12; n++) {
            Backend.store().insert("house", null, Map.of("id", String.valueOf(8000 + n), "entName", "翔鹰第" + n + "大厦", "legalPerson", "物业服务中心",
                    "openStatus", "在租", "districtCode", "330203", "industry", "写字楼", "phone", "1370000" + (1000 + n), "regCapital", "", "startDate", "2010-01-01"));
        }
        // The "SL" extra makes the screen query /app/crawler/getHouseList, as the failing-house
        // case in the error test relies on.
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search("翔鹰").putExtra("SL", "SL")).setup().get();
        ListView list = a.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        a.findViewById(R.id.tv_load_more).performClick();
        // Waits for the loading view to go away rather than for a count, then checks the count.
        waitUntil(() -> a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(12, list.getCount());
        // The first inserted house ends up as the last row, position 11.
        assertEquals("翔鹰第1大厦", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tv_title)).getText().toString());

        // Tapping position 11 opens EnterpriseDetailActivity, whose name fills in once its detail
        // request answers; the backend looks the id up in both the company and the house tables.
        list.performItemClick(null, 11, 11);
        EnterpriseDetailActivity detail = (EnterpriseDetailActivity) startNextActivity();
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        assertEquals("翔鹰第1大厦", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void anErrorPageOrAnAnswerWithoutDataEndsTheLoading() {
        logIn("13720000003");
        // An HTML page where JSON is expected: the company search ends its loading and toasts
        // 接口超时.
        Backend.fault("/app/crawler/getQgqy", "<html>error</html>");
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search("蓝海")).setup().get();
        waitUntil(() -> a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals("接口超时", ShadowToast.getTextOfLatestToast());
        // resultCode "06" is the backend's expired-login answer; load-more must still end its
        // loading view.
        Backend.fault("/app/crawler/getQgqy", "{\"resultCode\":\"06\",\"message\":\"请重新登录\"}");
        a.findViewById(R.id.tv_load_more).performClick();
        waitUntil(() -> a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());

        // The house search handles the same HTML answer differently: it toasts 网络错误 and finishes
        // the screen.
        Backend.fault("/app/crawler/getHouseList", "<html>error</html>");
        SearchResultActivity houses = Robolectric.buildActivity(SearchResultActivity.class, search("南山").putExtra("SL", "SL")).setup().get();
        waitUntil(houses::isFinishing);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberWhoOnceDeniedContactsExportsARowAfterAllowingThem() {
        Application app = RuntimeEnvironment.getApplication();
        // The true flag gives a member account, as the test name and the subscription tests use
        // it.
        enterApp("13720000004", true);
        // DeviceContacts.phones(app) later reads back the contacts the export writes.
        DeviceContacts.install();
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search("蓝海")).setup().get();
        ListView list = a.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        // The first export tap opens PermissionUtils.PermissionActivity to ask for both contact
        // permissions.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_dc2).performClick();
        PermissionUtils.PermissionActivity ask = (PermissionUtils.PermissionActivity) startNextActivity();
        // Answers the request with both permissions refused.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);   // later, in the settings
        // With both permissions granted since, a second tap on the same row goes through to the
        // export.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_dc2).performClick();
        // The export finishes asynchronously; the wait needs both the written contact and the
        // success toast.
        waitUntil(() -> !DeviceContacts.phones(app).isEmpty() && "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        // The 蓝海 row is not inserted by this test, so it comes from data the backend already
        // holds.
        assertEquals(List.of("A深圳市蓝海食品贸易有限公司-KYC:13800138001"), DeviceContacts.phones(app));
    }
}
