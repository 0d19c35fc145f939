/*
 * Tests the import screen, which lists contacts stored in the backend for a user. The imported
 * helper calls LeadsTest's enterApp, seeds the contacts and opens the screen once every row is
 * listed. Exporting to the DeviceContacts provider is checked with a selection and a duplicate
 * name. Clearing is checked through a failed and then a successful delete, followed by a failed
 * pull-to-refresh. A non-member is expected to be sent to the membership purchase screen.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.BuyMemberActivity;
import com.dorsalix.yishi.activity.DataImportActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class DataImportTest extends LeadsTest {

    /** The contacts the user imported from Excel on the PC, and the import screen listing them. */
    private static DataImportActivity imported(String phone, boolean member, String... names) {
        // Sets up the account and its membership before any contacts are seeded.
        enterApp(phone, member);
        for (int i = 0; i < names.length; i++) {
            // Numbers are "1591234000" followed by the index, so rows 0 to 3 get 15912340000 to
            // 15912340003. An index of 10 or more would make a 12-digit number.
            Backend.store().insert("contacts", phone, Map.of("name", names[i], "phone", "1591234000" + i));
        }
        DataImportActivity a = Robolectric.buildActivity(DataImportActivity.class).setup().get();
        // The screen loads asynchronously, so the list must reach the full name count before the
        // test continues.
        waitUntil(() -> ((ListView) a.findViewById(R.id.lv_listView)).getCount() == names.length);
        return a;
    }

    @Test
    public void exportsTheSelectedImportedContactsToThePhoneBook() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DeviceContacts.install();
        // 王五 appears twice, at rows 0 and 3, with different numbers.
        DataImportActivity a = imported("13770000001", true, "王五", "赵六", "钱七", "王五");
        assertEquals("（4）", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        ListView list = a.findViewById(R.id.lv_listView);
        // Tapping rows 0 and 2 changes the label from 4 to 2, and those two rows, 王五 and 钱七, are
        // what the export writes.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals("（2）", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        a.findViewById(R.id.ll_export).performClick();
        // runUntil waits for the export toast; the next line then waits for the provider rows,
        // which may come later.
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> DeviceContacts.phones(app).size() == 2);
        // Entries are written as "A" + name + "-KYC" with the row's number.
        assertEquals(List.of("A钱七-KYC:15912340002", "A王五-KYC:15912340000"), DeviceContacts.phones(app));

        // a second export adds 赵六; the other 王五 is already in the phone book by name
        ShadowToast.reset();
        // Taps every row once. The expected set below has three entries and no 15912340003, so the
        // second 王五 is not written.
        for (int row = 0; row < 4; row++) {
            list.performItemClick(null, row, row);
        }
        a.findViewById(R.id.ll_export).performClick();
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> DeviceContacts.phones(app).size() > 2);
        // Compared as a set because the provider's query sets no order.
        assertEquals(Set.of("A钱七-KYC:15912340002", "A王五-KYC:15912340000", "A赵六-KYC:15912340001"), new HashSet<>(DeviceContacts.phones(app)));
    }

    @Test
    public void clearsTheSelectedImportedContacts() {
        DataImportActivity a = imported("13770000002", true, "孙一", "周二", "吴三");
        ListView list = a.findViewById(R.id.lv_listView);
        // Selects 孙一 only.
        list.performItemClick(null, 0, 0);
        // the connection breaks: the screen is usable again after the message
        Backend.fault("/app/contacts/deleteByUserId", null);
        a.findViewById(R.id.tv_import).performClick();
        // Item 1 of the popup opened by the import button is the clear action.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && a.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
        Backend.mend();
        a.findViewById(R.id.tv_import).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);   // 一键清空
        // Deleting one of three rows leaves one row both on screen and in the backend.
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1);
        assertEquals(1, list.getCount());
        assertEquals(1, Backend.store().rows("contacts", "13770000002").size());

        // a pull to refresh with the connection cut puts the list back in place
        waitUntil(Backend::quiet);
        Backend.fault("/app/contacts/getList", null);
        pull((View) list.getParent(), 100, 400, 600);
        // After the failed refresh, the list must slide back to a translationY of 0.
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && list.getTranslationY() == 0);
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    @Test
    public void nonMemberIsOfferedMembershipForTheImportLink() {
        // No names are given, so the list is empty and the wait for a count of 0 succeeds at once.
        DataImportActivity a = imported("13770000003", false);
        assertEquals("导入", ((TextView) a.findViewById(R.id.tv_import)).getText().toString());
        a.findViewById(R.id.tv_import).performClick();
        // For a non-member the button leads to a membership dialog, and confirming it opens
        // BuyMemberActivity.
        assertEquals("此功能需开通会员方可使用", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertTrue(startNextActivity() instanceof BuyMemberActivity);
    }
}
