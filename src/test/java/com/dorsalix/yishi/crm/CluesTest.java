/*
 * Drives the clue list and clue details screens against the Backend store. Each test logs in under
 * its own phone number, so the rows it seeds stay apart from other tests. Clues are seeded with
 * clue(), searched through the keyboard's search action, narrowed by source in the filter panel
 * and turned into a customer form. The details test seeds visit records and reads them back newest
 * first. Backend.fault swaps in bad answers on the list path to check that the loading view hides
 * again.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CluesActivity;
import com.dorsalix.yishi.activity.CluesDetailsActivity;
import com.dorsalix.yishi.activity.CustomerAddActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Backend;

public class CluesTest extends AppTest {

    /**
     * Inserts a clue owned by phone and returns the id that insert gives back, so visit records
     * can point at it. The seeded counts 2, 1 and 0 add up to the 3 visits asserted on the row.
     */
    static String clue(String phone, String nickname, String source) {
        return Backend.store().insert("clue", phone, Map.of("nickname", nickname, "source", source, "headimgurl", "",
                "view_article_num", "2", "view_data_num", "1", "visit_num", "0", "update_time", "2024-05-01 10:00:00"));
    }

    static void search(Activity clues, String keyword) {
        EditText box = clues.findViewById(R.id.et_search);
        box.setText(keyword);
        // The search runs on the keyboard's search action, so setting the text is followed by
        // firing IME_ACTION_SEARCH.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFilterBySourceAndTurnIntoCustomer() {
        logIn("16000000031");
        clue("16000000031", "甲K31X", "3");
        clue("16000000031", "乙K31X", "1");
        Activity clues = Robolectric.buildActivity(CluesActivity.class).setup().get();
        ListView rows = clues.findViewById(R.id.list_view1);
        TextView count = clues.findViewById(R.id.tv_count_clue);
        // Waits for the opening load before searching, so the count checks below read the search's
        // answer.
        waitUntil(() -> rows.getAdapter().getCount() > 0);

        // Both seeded nicknames contain K31X, so the search keeps 2 clues.
        search(clues, "K31X");
        waitUntil(() -> count.getText().toString().equals("共2条线索"));
        assertEquals(2, rows.getAdapter().getCount());

        clues.findViewById(R.id.ll_select).performClick();
        clues.findViewById(R.id.tv_zlk).performClick();
        // Opens the filter, picks tv_zlk and confirms, which leaves only the source "3" clue,
        // shown as "来自资料库".
        clues.findViewById(R.id.tv_queding).performClick();
        waitUntil(() -> count.getText().toString().equals("共1条线索"));
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null recycled view builds a fresh row whose texts can be read directly.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("甲K31X", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("来自资料库", ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
        assertEquals("访问次数3次", ((TextView) row.findViewById(R.id.tv_fwcs)).getText().toString());

        // tv_zwkh on a row opens the customer form with the clue's nickname filled into
        // et_wx_nickname.
        row.findViewById(R.id.tv_zwkh).performClick();
        Activity add = startNextActivity();
        assertTrue(add instanceof CustomerAddActivity);
        assertEquals("甲K31X", ((EditText) add.findViewById(R.id.et_wx_nickname)).getText().toString());

        // the filter again with the connection cut, with an error page, then with an error answer that has no data
        for (String error : new String[]{null, "<html>error</html>"}) {
            Backend.fault("/app/clue/getList", error);
            clues.findViewById(R.id.tv_queding).performClick();
            // Each bad answer must leave the loading view hidden, not stuck on screen.
            waitUntil(() -> clues.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
            assertEquals(View.GONE, clues.findViewById(R.id.ll_loadingView).getVisibility());
        }
        // An answer with resultCode "02" and no data sets the count text to zero clues.
        Backend.fault("/app/clue/getList", "{\"resultCode\":\"02\",\"message\":\"系统繁忙\"}");
        clues.findViewById(R.id.tv_queding).performClick();
        waitUntil(() -> count.getText().toString().equals("共0条线索"));
        assertEquals(View.GONE, clues.findViewById(R.id.ll_loadingView).getVisibility());
    }

    @Test
    public void clueDetailsListVisits() {
        logIn("16000000032");
        String id = clue("16000000032", "丙K32X", "1");
        // Two visits, at 09:30 and 11:45. The list puts the later one first and shows only its
        // hour and minute, with the content wrapped in 《》.
        Backend.store().insert("visitrecord", "16000000032", Map.of("clue_id", id, "type", "1", "content", "开店指南", "create_time", "2024-05-02 09:30:00"));
        Backend.store().insert("visitrecord", "16000000032", Map.of("clue_id", id, "type", "1", "content", "选址心得", "create_time", "2024-05-02 11:45:00"));
        Activity clues = Robolectric.buildActivity(CluesActivity.class).setup().get();
        ListView rows = clues.findViewById(R.id.list_view1);
        search(clues, "K32X");
        waitUntil(() -> ((TextView) clues.findViewById(R.id.tv_count_clue)).getText().toString().equals("共1条线索"));
        rows.performItemClick(null, 0, 0);

        Activity details = startNextActivity();
        assertTrue(details instanceof CluesDetailsActivity);
        assertEquals("丙K32X", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        // Source "1" is shown as "来自名片".
        assertEquals("来自名片", ((TextView) details.findViewById(R.id.source)).getText().toString());
        ListView visits = details.findViewById(R.id.list_view1);
        waitUntil(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 2);
        View newest = visits.getAdapter().getView(0, null, visits);
        assertEquals("11:45", ((TextView) newest.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("《选址心得》", ((TextView) newest.findViewById(R.id.tv_textView3)).getText().toString());

        // a user who leaves the details before their visits arrive (the stand-in answers once it has its store back)
        synchronized (Backend.store()) {
            // Nothing is asserted after the destroy. The test only needs the lifecycle and the
            // held-back answer to run through without throwing.
            Robolectric.buildActivity(CluesDetailsActivity.class, details.getIntent()).setup().pause().stop().destroy();
        }
    }
}
