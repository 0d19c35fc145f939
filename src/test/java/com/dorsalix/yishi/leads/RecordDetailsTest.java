/*
 * Checks the saved-record screen for members and non-members. It covers the phone shown on each
 * row, checking rows, exporting to the device contacts with the permission flow and large batches,
 * exporting a spreadsheet that can be shared, and sending an SMS. Tests enter the app through
 * enterApp with or without membership, build a record with saveSearch or from a result screen, and
 * tap rows and buttons on RecordDetailsActivity. Which leads were exported is read back by
 * building a new RecordDetailsActivity from the same intent and turning on the iv_export filter,
 * as notExported does.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.BuyMemberActivity;
import com.dorsalix.yishi.activity.ExcelDataActivity;
import com.dorsalix.yishi.activity.RecordDetailsActivity;
import com.dorsalix.yishi.activity.SearchResultActivity;
import com.dorsalix.yishi.activity.SendMessageActivity;
import com.dorsalix.yishi.utils.PermissionUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class RecordDetailsTest extends LeadsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh row view from the adapter with no view to reuse, so the text matches the
     * current data even for rows that are not on screen.
     */
    private static String phoneShown(ListView rows, int row) {
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_phone)).getText().toString();
    }

    @Test
    public void memberExportsTheCheckedLeadsToTheDeviceContacts() {
        enterApp("13760000001", true);
        DeviceContacts.install();
        RecordDetailsActivity record = saveSearch("深圳");
        ListView rows = record.findViewById(R.id.lv_listView);
        // A member sees the full number; the non-member test below checks the masked form.
        assertEquals("电话：13800138001", phoneShown(rows, 0));
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 1);
        // Each item click toggles a row's check, and tv_count shows how many rows are checked.
        assertEquals(" ( 2 )", ((TextView) record.findViewById(R.id.tv_count)).getText().toString());
        // the user first says no to contacts, then allows them in the settings
        record.findViewById(R.id.ll_export).performClick();
        ((PermissionUtils.PermissionActivity) startNextActivity()).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Granting both contact permissions on the app and tapping export again lets the export
        // finish.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        record.findViewById(R.id.ll_export).performClick();
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        // Each contact holds the company name and number in one string, in row order.
        assertEquals(List.of("A深圳市蓝海食品贸易有限公司-KYC:13800138001", "A深圳市福田区小李服装店-KYC:13900139002"), DeviceContacts.phones(app));

        // reopened, the record still knows which leads were exported
        RecordDetailsActivity again = Robolectric.buildActivity(RecordDetailsActivity.class, record.getIntent()).setup().get();
        // iv_export limits the reopened list to leads not yet exported, which leaves only the
        // third lead.
        again.findViewById(R.id.iv_export).performClick();
        ListView notExported = again.findViewById(R.id.lv_listView);
        assertEquals(1, notExported.getCount());
        assertEquals("电话：13500135006", phoneShown(notExported, 0));
    }

    @Test
    public void memberExportsEveryCheckedLeadOfMoreThanFiveHundred() {
        enterApp("13760000005", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DeviceContacts.install();
        for (int n = 0; n < 520; n++) {
            // Each of the 520 companies gets its own id (9000 + n) and number (13900000000 + n),
            // so the distinct counts below count exports.
            Backend.store().insert("company", null, Map.of("id", String.valueOf(9000 + n), "entName", "甬江第" + n + "商行", "legalPerson", "林",
                    "openStatus", "存续", "startDate", "2020-01-01", "districtCode", "330203", "industry", "食品批发",
                    "phone", String.valueOf(13900000000L + n), "regCapital", "100万人民币"));
        }
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search("甬江")).setup().get();
        ListView found = results.findViewById(R.id.lv_listView);
        // Results load ten at a time. Each pass waits for 10, 20, … 510 rows and taps load more,
        // and a final wait follows for 520.
        for (int loaded = 10; loaded < 520; loaded += 10) {
            int want = loaded;
            waitUntil(() -> found.getCount() == want);
            results.findViewById(R.id.tv_load_more).performClick();
        }
        waitUntil(() -> found.getCount() == 520);
        results.findViewById(R.id.tv_dcsj).performClick();
        RecordDetailsActivity record = (RecordDetailsActivity) startNextActivity();
        // a few rows of the big record go out in one pass
        record.findViewById(R.id.ll_export).performClick();
        // Exporting with nothing checked gives the choose-contacts toast and must leave the
        // loading view hidden.
        runUntil(() -> "请选择要导出的联系人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, record.findViewById(R.id.ll_loadingView).getVisibility());
        ListView rows = record.findViewById(R.id.lv_listView);
        // Rows 517 to 519 are the last three, so three contacts come out.
        for (int row = 517; row < 520; row++) {
            rows.performItemClick(null, row, row);
        }
        record.findViewById(R.id.ll_export).performClick();
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> DeviceContacts.phones(app).size() == 3);
        assertEquals(View.GONE, record.findViewById(R.id.ll_loadingView).getVisibility());

        // checked rows past the first hundreds, and a remainder, go out in batches
        ShadowToast.reset();
        // Rows 400 to 516 add 117 rows. With the three before, that makes 120 distinct contacts,
        // and 520 − 120 leaves 400 not exported.
        for (int row = 400; row < 517; row++) {
            rows.performItemClick(null, row, row);
        }
        record.findViewById(R.id.ll_export).performClick();
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> DeviceContacts.phones(app).size() >= 120);
        assertEquals(120, new HashSet<>(DeviceContacts.phones(app)).size());
        assertEquals(400, notExported(record));

        // a second batched export on the same screen sends the rest
        ShadowToast.reset();
        // Select all also checks the 120 rows already exported. A list of 520 entries that are all
        // distinct shows those rows were not written twice.
        record.findViewById(R.id.ll_selectall).performClick();
        record.findViewById(R.id.ll_export).performClick();
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> DeviceContacts.phones(app).size() >= 520);
        assertEquals(520, new HashSet<>(DeviceContacts.phones(app)).size());
        assertEquals(520, DeviceContacts.phones(app).size());
        assertEquals(0, notExported(record));
    }

    private static int notExported(RecordDetailsActivity record) {
        RecordDetailsActivity again = Robolectric.buildActivity(RecordDetailsActivity.class, record.getIntent()).setup().get();
        again.findViewById(R.id.iv_export).performClick();
        return ((ListView) again.findViewById(R.id.lv_listView)).getCount();
    }

    @Test
    public void nonMemberSeesMaskedPhonesAndIsOfferedMembership() {
        enterApp("13760000002", false);
        RecordDetailsActivity record = saveSearch("蓝海");
        // A non-member sees the middle four digits masked.
        assertEquals("电话：138****8001", phoneShown(record.findViewById(R.id.lv_listView), 0));
        record.findViewById(R.id.ll_export).performClick();
        assertEquals("权限不足，请开通会员解锁所有功能！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // Confirming the membership dialog opens BuyMemberActivity instead of exporting.
        assertTrue(startNextActivity() instanceof BuyMemberActivity);
    }

    @Test
    public void exportsTheCheckedLeadsToASharedSpreadsheet() throws Exception {
        enterApp("13760000003", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecordDetailsActivity record = saveSearch("深圳");
        record.findViewById(R.id.ll_selectall).performClick();
        record.findViewById(R.id.tv_export_form).performClick();
        runUntil(() -> nextStarted() != null);
        // The spreadsheet path comes from the started intent's file extra, and the file is read
        // with jxl.
        File file = new File(nextStarted().getStringExtra("file"));
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // Four rows are the header plus three leads. jxl's getCell takes the column first, so (1,
        // 3) is the phone of the third lead.
        assertEquals(4, sheet.getRows());
        assertEquals("名称", sheet.getCell(0, 0).getContents());
        assertEquals("13500135006", sheet.getCell(1, 3).getContents());

        ExcelDataActivity preview = (ExcelDataActivity) startNextActivity();
        assertEquals(3, ((ListView) preview.findViewById(R.id.lv_listView)).getCount());
        preview.findViewById(R.id.tv_right).performClick();
        // The share tap starts a chooser whose EXTRA_INTENT carries the send intent. Its stream
        // Uri must use the app's file provider and return the same bytes as the file.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorsalix.yishi.fileprovider", shared.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void sendsAnSmsToTheCheckedMobiles() {
        enterApp("13760000004", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DeviceContacts.install();
        RecordDetailsActivity record = saveSearch("深圳");
        ListView rows = record.findViewById(R.id.lv_listView);
        record.findViewById(R.id.tv_sent_msg).performClick();
        // With no row checked, the SMS button only shows a toast.
        assertEquals("请选择要发送短信的联系人", ShadowToast.getTextOfLatestToast());
        rows.performItemClick(null, 2, 2);
        record.findViewById(R.id.tv_sent_msg).performClick();
        SendMessageActivity sms = (SendMessageActivity) startNextActivity();
        // The SMS screen receives just the one checked mobile.
        assertEquals("已选择1人", ((TextView) sms.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("13500135006", ((TextView) sms.findViewById(R.id.tv_phones)).getText().toString());

        // back on the record, only the lead now checked goes to the contacts
        rows.performItemClick(null, 2, 2);
        rows.performItemClick(null, 0, 0);
        record.findViewById(R.id.ll_export).performClick();
        runUntil(() -> "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !DeviceContacts.phones(app).isEmpty());
        assertEquals(List.of("A深圳市蓝海食品贸易有限公司-KYC:13800138001"), DeviceContacts.phones(app));
    }
}
