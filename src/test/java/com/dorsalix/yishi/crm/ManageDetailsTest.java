/*
 * Drives the closed-deal customer flow under Robolectric. It seeds one client and two follow-ups
 * into the stub backend, opens the customer list filtered to status 6 and taps its only row. It
 * then checks the details screen that the tap starts, including its follow-up list, the
 * copy-to-clipboard action and the call intent. Loading is asynchronous, so each check that
 * depends on backend data waits with waitUntil before asserting.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CustListActivity;
import com.dorsalix.yishi.activity.ManageDetailsActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

public class ManageDetailsTest extends AppTest {

    @Test
    public void listRowOpensDetailsFollowUpsCopyAndCall() {
        // The same number is passed as the second argument of every insert below, so the seeded
        // rows sit under this login.
        logIn("16000000021");
        // Status "6" matches the status extra given to the list screen, and is_add_wechat "0" is
        // what the details screen is expected to render as 否.
        Backend.store().insert("client", "16000000021", Map.of("client_id", "md21", "customer_id", "md21", "status", "6",
                "phone", "13800138000", "true_name", "李娜", "wechat_name", "娜娜", "follow_status", "5", "is_add_wechat", "0",
                "industry", "教育", "content", "已签约"));
        Backend.store().insert("customerfollow", "16000000021", Map.of("customer_id", "md21", "content", "初次电话", "status", "1"));
        Backend.store().insert("customerfollow", "16000000021", Map.of("customer_id", "md21", "content", "签约", "status", "5"));

        Activity list = Robolectric.buildActivity(CustListActivity.class,
                new Intent().putExtra("TITLE", "已成交客户").putExtra("status", "6")).setup().get();
        ListView rows = list.findViewById(R.id.lv_listView);
        // A count of exactly 1 shows that the seeded client is the only row the status-6 list
        // returns.
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        // A null view with position 0 is enough to fire the list's item-click listener.
        rows.performItemClick(null, 0, 0);
        // Builds the activity from the intent that the row click started. Its type is checked
        // before any details view is read.
        Activity details = startNextActivity();
        assertTrue(details instanceof ManageDetailsActivity);

        ListView follows = details.findViewById(R.id.lv_listview);
        // Both follow-ups and the status label arrive asynchronously, so the test waits for both
        // before reading any field.
        waitUntil(() -> follows.getAdapter().getCount() == 2
                && ((TextView) details.findViewById(R.id.tv_status)).getText().toString().equals("状态：已成交"));
        assertEquals("13800138000", ((TextView) details.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("姓名：李娜", ((TextView) details.findViewById(R.id.tv_compellation)).getText().toString());
        assertEquals("是否添加微信：否", ((TextView) details.findViewById(R.id.tv_is_added_wechat)).getText().toString());
        // getView with a null convertView inflates a fresh view for row 0, so the check reads the
        // adapter's own binding and not a recycled view.
        TextView newest = follows.getAdapter().getView(0, null, follows).findViewById(R.id.tv_status);
        assertEquals("已成交", newest.getText().toString());

        details.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800138000", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The permission is granted before the tap, and the test expects the tap to start
        // ACTION_CALL at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.tv_dial).performClick();
        // Reads the started intent without building an activity for it.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }
}
