/*
 * Checks the enterprise detail screen for both members and non-members. A non-member reaches it
 * from a search result and is sent to membership purchase on copy. Members copy the credit code,
 * place a call, and save the enterprise to DeviceContacts after a refused and then a granted
 * permission. A backend fault while loading must end the loading view with an error toast.
 * memberOpens starts the screen with an ID extra and waits until the name is filled, because the
 * details arrive asynchronously.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.BuyMemberActivity;
import com.dorsalix.yishi.activity.EnterpriseDetailActivity;
import com.dorsalix.yishi.activity.SearchResultActivity;
import com.dorsalix.yishi.utils.PermissionUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class EnterpriseDetailTest extends LeadsTest {
    /**
     * Created with each test instance and used to grant permissions and read the installed
     * contacts provider.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A member opens the enterprise as a search result row does. */
    private static EnterpriseDetailActivity memberOpens(String phone, String id) {
        enterApp(phone, true);
        EnterpriseDetailActivity detail = Robolectric.buildActivity(EnterpriseDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
        // A non-empty name is the sign that the details request has completed.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        return detail;
    }

    @Test
    public void nonMemberSeesTheEnterpriseButCopiesOnlyAfterJoining() {
        enterApp("13720000002", false);
        // search, a LeadsTest helper, builds the search intent for the keyword.
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, search("蓝海")).setup().get();
        ListView list = a.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() > 0);
        // The first result row is expected to be the enterprise checked below, and its click
        // starts the detail screen.
        list.performItemClick(null, 0, 0);
        EnterpriseDetailActivity detail = (EnterpriseDetailActivity) startNextActivity();
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        assertEquals("深圳市蓝海食品贸易有限公司", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("陈志强", ((TextView) detail.findViewById(R.id.tv_legalPerson)).getText().toString());
        assertEquals("91440300MA5D10011X", ((TextView) detail.findViewById(R.id.tv_unifiedCode)).getText().toString());
        assertEquals("13800138001", ((TextView) detail.findViewById(R.id.tv_phone)).getText().toString());

        // For a non-member, copying opens the membership dialog instead of writing the clipboard.
        detail.findViewById(R.id.tv_code_copy).performClick();
        assertEquals("权限不足，请开通会员解锁所有功能！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertTrue(startNextActivity() instanceof BuyMemberActivity);
    }

    @Test
    public void memberCopiesTheCreditCode() {
        // ID 1003 is the enterprise whose credit code the clipboard is expected to hold.
        EnterpriseDetailActivity detail = memberOpens("13720000003", "1003");
        detail.findViewById(R.id.tv_code_copy).performClick();
        assertEquals("已复制至剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("91440101MA5D10033Z", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void memberCallsTheEnterprise() {
        // Granted before the screen opens, so the call button is expected to start ACTION_CALL
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        EnterpriseDetailActivity detail = memberOpens("13720000004", "1004");
        detail.findViewById(R.id.tv_call).performClick();
        // nextStarted returns the intent of the call activity without building it.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700137004", call.getDataString());
    }

    @Test
    public void memberSavesTheEnterpriseToTheDeviceContactsOnceAllowed() {
        // Installed before the screen opens so the export writes into a fresh, empty provider.
        DeviceContacts.install();
        EnterpriseDetailActivity detail = memberOpens("13720000005", "1005");
        detail.findViewById(R.id.tv_tongxunlu).performClick();
        ((PermissionUtils.PermissionActivity) startNextActivity()).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);   // later, in the settings
        // With both permissions now held, the same button exports without asking.
        detail.findViewById(R.id.tv_tongxunlu).performClick();
        // Both the provider row and the toast are awaited, since either may come first.
        waitUntil(() -> !DeviceContacts.phones(app).isEmpty() && "成功导出通讯录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("A杭州余杭星河信息系统集成股份有限公司-KYC:13600136005"), DeviceContacts.phones(app));
    }

    @Test
    public void aFailedRequestEndsTheLoadingWithAMessage() {
        // logIn alone, without enterApp, is enough for the screen to make its request.
        logIn("13720000006");
        // The fault is set before the activity is built, so the very first details request fails.
        Backend.fault("/app/crawler/getQgqyDetails", null);
        EnterpriseDetailActivity detail = Robolectric.buildActivity(EnterpriseDetailActivity.class, new Intent().putExtra("ID", "1003")).setup().get();
        waitUntil(() -> detail.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_loadingView).getVisibility());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}
