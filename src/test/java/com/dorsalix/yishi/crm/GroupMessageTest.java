/*
 * Covers group text messages. It sends a template to contacts picked from the phone book, reads a
 * send record with its per-number results and replies, and checks the top-up history, including
 * its failure and paging cases. Contacts come from the Phonebook provider in Flows. The contact
 * and template pickers are opened for a result and handed back with returnTo(). The user's
 * sms_residue in the Backend store decides whether a send goes through, and Backend.fault and
 * Backend.mend switch bad answers on and off for the history path.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CustReplyActivity;
import com.dorsalix.yishi.activity.GroupMessageActivity;
import com.dorsalix.yishi.activity.MessageDetailActivity;
import com.dorsalix.yishi.activity.MessageListActivity;
import com.dorsalix.yishi.activity.SendMessageActivity;
import com.dorsalix.yishi.activity.SmsRechargeListActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class GroupMessageTest extends Flows {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void sendTemplateToPickedContactsLeavingOutTheBlacklist() {
        logIn("16000000041");
        // One message left, which the group screen shows in tv_residue.
        Backend.store().setUser("16000000041", "sms_residue", "1");
        Activity group = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
        waitUntil(() -> text(group.getWindow().getDecorView(), R.id.tv_residue).equals("1"));
        group.findViewById(R.id.tv_send).performClick();
        Activity send = startNextActivity();
        assertTrue(send instanceof SendMessageActivity);

        // Five phone book rows, the last without a number. The picker below lists four of them.
        contacts(new String[]{"投诉客户", "13000000000"}, new String[]{"李四", "139-0000-0041"},
                new String[]{"王五", "13900000042"}, new String[]{"座机", "057188880000"}, new String[]{"无号码"});
        // Granted before the picker opens, since it reads the phone book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        // a contact without a number, picked alone, gives no one to send to
        send.findViewById(R.id.tv_contacts).performClick();
        Activity first = openForResult(send);
        ListView firstPeople = first.findViewById(R.id.listView);
        waitUntil(() -> firstPeople.getAdapter() != null && firstPeople.getAdapter().getCount() == 4);
        // Position 3 of the four listed rows is the numberless one. tv_right then only toasts, and
        // the picker stays open.
        firstPeople.performItemClick(null, 3, 3);
        first.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        // iv_back leaves this picker so a fresh one can be opened.
        first.findViewById(R.id.iv_back).performClick();

        send.findViewById(R.id.tv_contacts).performClick();
        Activity picker = openForResult(send);
        ListView people = picker.findViewById(R.id.listView);
        waitUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() == 4);
        // tv_all selects all four listed rows, which the send screen counts as 3 people.
        picker.findViewById(R.id.tv_all).performClick();
        picker.findViewById(R.id.tv_right).performClick();
        returnTo(send, picker);
        assertEquals("已选择3人", text(send.getWindow().getDecorView(), R.id.tv_count));

        send.findViewById(R.id.tv_template).performClick();
        Activity template = openForResult(send);
        // ll_tow picks the template whose text is in tv_tow. After the return, that text fills
        // tv_content.
        template.findViewById(R.id.ll_tow).performClick();
        template.findViewById(R.id.tv_right).performClick();
        returnTo(send, template);
        String content = text(template.getWindow().getDecorView(), R.id.tv_tow);
        assertEquals(content, text(send.getWindow().getDecorView(), R.id.tv_content));

        send.findViewById(R.id.tv_send).performClick();
        // Two numbers against a balance of 1, so the send stops with "短信余额不足，请先充值" and the screen
        // stays open.
        waitUntil(() -> "短信余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // tv_phones lists 2 numbers. "139-0000-0041" loses its dashes, and neither 13000000000 nor
        // 057188880000 appears.
        assertEquals("13900000041,13900000042", text(send.getWindow().getDecorView(), R.id.tv_phones));
        assertFalse(send.isFinishing());

        Backend.store().setUser("16000000041", "sms_residue", "5");
        send.findViewById(R.id.tv_send).performClick();
        waitUntil(send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(content), Backend.store().sms("13900000041"));
        assertEquals(List.of(), Backend.store().sms("13000000000"));
        // The balance drops from 5 to 3, one per recipient, and only the listed numbers receive
        // the template.
        assertEquals("3", Backend.store().user("16000000041").get("sms_residue"));
    }

    @Test
    public void sendRecordShowsResultsAndReplies() {
        logIn("16000000043");
        // A record of type "1" shows "+1000" and an empty subtitle, while the type "2" send shows
        // "-2". The later insert is row 0.
        Backend.store().insert("smsdetails", "16000000043", Map.of("type", "1", "status", "1", "deduct", "1000", "residue", "1003", "phone", "16000000043"));
        String id = Backend.store().insert("smsdetails", "16000000043", Map.of("type", "2", "status", "1", "content", "周年 店庆\n全场八折",
                "phones", "13900000043,13900000044", "deduct", "2", "residue", "3", "phone", "16000000043"));
        Backend.store().insert("smslist", "16000000043", Map.of("smsdetails_id", id, "mobile", "13900000043", "status", "10"));
        // Per-number results: the row with status "10" counts under 成功 and the row with no status
        // under 暂无结果.
        Backend.store().insert("smslist", "16000000043", Map.of("smsdetails_id", id, "mobile", "13900000044"));
        Backend.store().insert("smsreply", "16000000043", Map.of("smsdetails_id", id, "mobile", "13900000043", "content", "好的，周末去"));
        Activity group = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
        group.findViewById(R.id.tv_record).performClick();
        Activity records = startNextActivity();
        assertTrue(records instanceof MessageListActivity);
        ListView rows = records.findViewById(R.id.lv_listView);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        assertEquals("-2", text(rows.getAdapter().getView(0, null, rows), R.id.tv_deduct));
        assertEquals("+1000", text(rows.getAdapter().getView(1, null, rows), R.id.tv_deduct));
        assertEquals("", text(rows.getAdapter().getView(1, null, rows), R.id.tv_subtitle));

        rows.performItemClick(null, 0, 0);
        Activity detail = startNextActivity();
        assertTrue(detail instanceof MessageDetailActivity);
        TextView tally = detail.findViewById(R.id.tv_status);
        waitUntil(() -> tally.getText().toString().startsWith("成功"));
        assertEquals("成功：1    失败：0    暂无结果：1", tally.getText().toString());
        // The content is shown with its space and newline removed.
        assertEquals("周年店庆全场八折", text(detail.getWindow().getDecorView(), R.id.tv_content));

        // tv_right on the detail opens the replies to this send.
        detail.findViewById(R.id.tv_right).performClick();
        Activity replies = startNextActivity();
        assertTrue(replies instanceof CustReplyActivity);
        ListView replyRows = replies.findViewById(R.id.lv_listView);
        waitUntil(() -> replyRows.getAdapter().getCount() == 1);
        assertEquals("好的，周末去", text(replyRows.getAdapter().getView(0, null, replyRows), R.id.tv_content));
    }

    @Test
    public void rechargeHistoryListsPaidOrdersOnly() {
        logIn("16000000045");
        Backend.store().insert("smsorder", "16000000045", Map.of("status", "1", "pay_way", "2", "number", "1000", "price", "90", "pay_time", "2024-05-03 12:00:00"));
        // Only the order with status "1" is listed, and the status "0" order is left out.
        Backend.store().insert("smsorder", "16000000045", Map.of("status", "0", "pay_way", "2", "number", "3000", "price", "240"));
        Activity group = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
        group.findViewById(R.id.tv_recharge_list).performClick();
        Activity history = startNextActivity();
        assertTrue(history instanceof SmsRechargeListActivity);
        ListView rows = history.findViewById(R.id.lv_listView);
        waitUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // A paid order shows its number as "+1000" and its pay_time as stored.
        assertEquals("+1000", text(row, R.id.tv_deduct));
        assertEquals("2024-05-03 12:00:00", text(row, R.id.tv_pay_time));
    }

    @Test
    public void rechargeHistoryThatCannotLoadLeavesTheScreenUsable() {
        logIn("16000000046");
        Activity group = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
        String[] answers = {null, "<html>error</html>"};
        // A null answer and an HTML page both end with "网络错误" and the loading view hidden. Each
        // round opens a new history screen.
        for (String answer : answers) {
            Backend.fault("/app/smsorder/getRechargeList", answer);
            group.findViewById(R.id.tv_recharge_list).performClick();
            Activity history = startNextActivity();
            waitUntil(() -> history.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
            assertEquals(View.GONE, history.findViewById(R.id.ll_loadingView).getVisibility());
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rechargeHistoryAsksForTheSamePageAfterAFailedLoadMore() {
        logIn("16000000047");
        // 21 paid orders make three pages of 10, 10 and 1 rows.
        for (int i = 0; i < 21; i++) {
            Backend.store().insert("smsorder", "16000000047", Map.of("status", "1", "pay_way", "2", "number", "1000", "price", "90", "pay_time", "2024-05-03 12:00:00"));
        }
        Activity group = Robolectric.buildActivity(GroupMessageActivity.class).setup().get();
        group.findViewById(R.id.tv_recharge_list).performClick();
        Activity history = startNextActivity();
        ListView rows = history.findViewById(R.id.lv_listView);
        waitUntil(() -> rows.getAdapter().getCount() == 10);
        Backend.fault("/app/smsorder/getRechargeList", null);
        // Scrolls to the last row until the list can go no further down. The pull below then loads
        // more while the answer is bad.
        rows.setSelection(9);
        waitUntil(() -> !rows.canScrollVertically(1));
        pull((View) rows.getParent(), 600, 300, 100);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // With the Backend mended and idle, the next pull must ask for page 2 again. That gives 20
        // rows, while a skip to page 3 would give 11.
        Backend.mend();
        waitUntil(Backend::quiet);
        pull((View) rows.getParent(), 600, 300, 100);
        waitUntil(() -> rows.getAdapter().getCount() > 10);
        assertEquals(20, rows.getAdapter().getCount());
    }
}
