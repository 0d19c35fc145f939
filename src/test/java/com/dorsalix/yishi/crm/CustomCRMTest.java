/*
 * Checks that the CRM home screen counts a user's clients by status and that tapping a count opens
 * the matching client list. It also checks that a screen opened after the session is replaced
 * keeps its initial zero.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CustListActivity;
import com.dorsalix.yishi.activity.CustomCRMActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Backend;

public class CustomCRMTest extends AppTest {

    static void client(String phone, String status, String name) {
        Backend.store().insert("client", phone, Map.of("status", status, "true_name", name, "phone", "13700000000"));
    }

    @Test
    public void countsByStatusOpenTheirList() {
        logIn("16000000001");
        // Four clients are seeded but the total reads 3, so the status "3" row, counted under
        // tv_ysc, is left out of tv_total_num. The two status "5" rows make tv_zdkh 2.
        client("16000000001", "5", "重点甲");
        client("16000000001", "5", "重点乙");
        client("16000000001", "0", "待跟进甲");
        client("16000000001", "3", "已删除甲");
        Activity crm = Robolectric.buildActivity(CustomCRMActivity.class).setup().get();
        TextView total = crm.findViewById(R.id.tv_total_num);
        waitUntil(() -> total.getText().toString().equals("3"));
        assertEquals("3", total.getText().toString());
        assertEquals("2", ((TextView) crm.findViewById(R.id.tv_zdkh)).getText().toString());
        assertEquals("1", ((TextView) crm.findViewById(R.id.tv_dgj)).getText().toString());
        assertEquals("1", ((TextView) crm.findViewById(R.id.tv_ysc)).getText().toString());
        assertEquals("0", ((TextView) crm.findViewById(R.id.tv_ycj)).getText().toString());

        // ll_zdkh opens CustListActivity titled "重点客户", listing the same two clients.
        crm.findViewById(R.id.ll_zdkh).performClick();
        Activity list = startNextActivity();
        assertTrue(list instanceof CustListActivity);
        ListView lv = list.findViewById(R.id.lv_listView);
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("重点客户", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, lv.getAdapter().getCount());

        // logged in on another phone: the answer has no counts, and the screen keeps its own
        Backend.store().login("16000000001");
        Activity again = Robolectric.buildActivity(CustomCRMActivity.class).setup().get();
        // With no text change to wait for, the check waits on Backend::quiet before reading the
        // total.
        waitUntil(Backend::quiet);
        assertEquals("0", ((TextView) again.findViewById(R.id.tv_total_num)).getText().toString());
    }
}
