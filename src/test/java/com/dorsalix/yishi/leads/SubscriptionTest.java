/*
 * Covers comment subscriptions: ShortVideoCrazeActivity lists them and AddCollectionActivity
 * creates them through the backend's subscribeset routes. A member picks 快手, keeps three of the
 * four suggested words, adds one more, gets past a failed request, and then switches the new
 * subscription off from the list. A non-member is sent to BuyMemberActivity and nothing is stored;
 * the backend also refuses subscribeset/add to users whose is_vip is not "1".
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.AddCollectionActivity;
import com.dorsalix.yishi.activity.BuyMemberActivity;
import com.dorsalix.yishi.activity.ShortVideoCrazeActivity;
import com.dorsalix.yishi.widget.FlowLayout;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class SubscriptionTest extends LeadsTest {

    @Test
    public void memberSubscribesToCommentsAndSwitchesTheSubscriptionOff() {
        enterApp("13780000001", true);
        ShortVideoCrazeActivity subs = Robolectric.buildActivity(ShortVideoCrazeActivity.class).setup().get();
        // The empty-state view shows once the list request has answered with no subscriptions.
        waitUntil(() -> subs.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        // tv_right opens a platform choice dialog; tapping 快手 starts AddCollectionActivity.
        subs.findViewById(R.id.tv_right).performClick();
        tapText(dialogView(), "快手");
        AddCollectionActivity add = (AddCollectionActivity) startNextActivity();
        assertEquals("快手号", ((TextView) add.findViewById(R.id.tv_doiyin)).getText().toString());
        FlowLayout words = add.findViewById(R.id.flowLayout);
        // The four suggested words arrive asynchronously.
        waitUntil(() -> words.getChildCount() == 4);
        tapText(words, "多少钱");                 // suggested words start ticked; this one is unticked
        ((TextView) add.findViewById(R.id.tv_edit)).setText("有优惠吗");
        // Adds the typed word 有优惠吗 after the ticked suggestions.
        add.findViewById(R.id.tv_add).performClick();
        ((TextView) add.findViewById(R.id.et_EditText)).setText("火锅店");
        // A null body makes the add request fail; the screen must toast, hide its loading view and
        // stay open so the user can retry.
        Backend.fault("/app/subscribeset/add", null);
        add.findViewById(R.id.tv_kscj).performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, add.findViewById(R.id.ll_loadingView).getVisibility());
        // Backend.mend puts the path back to normal answers, so the retry succeeds and the screen
        // finishes.
        Backend.mend();
        add.findViewById(R.id.tv_kscj).performClick();
        waitUntil(add::isFinishing);

        // The stored row keeps the keyword, the three ticked words followed by the added one as a
        // comma list, and source "2" for the 快手 choice.
        Map<String, String> sub = Backend.store().rows("subscribeset", "13780000001").get(0);
        assertEquals("火锅店", sub.get("keywords"));
        assertEquals("怎么买,在哪里,求链接,有优惠吗", sub.get("mate_words"));
        assertEquals("2", sub.get("source"));
        ListView list = subs.findViewById(R.id.lv_listView);
        // The list shows the new subscription after AddCollectionActivity closes.
        waitUntil(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("快手：火锅店", ((TextView) row.findViewById(R.id.tv_keywords)).getText().toString());
        // Toggling goes through subscribeset/editStatus, which writes the form fields onto the
        // row, so the stored status becomes "0" and the label reads 已关闭.
        row.findViewById(R.id.tv_status).performClick();
        waitUntil(() -> "已关闭".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status)).getText().toString()));
        assertEquals("0", Backend.store().rows("subscribeset", "13780000001").get(0).get("status"));
    }

    @Test
    public void nonMemberIsAskedToJoinBeforeSubscribing() {
        enterApp("13780000002", false);
        AddCollectionActivity add = Robolectric.buildActivity(AddCollectionActivity.class, new Intent()
                .putExtra("HINT", "请输入关键词").putExtra("type", "1").putExtra("KS", false).putExtra("HS", false)).setup().get();
        waitUntil(() -> ((FlowLayout) add.findViewById(R.id.flowLayout)).getChildCount() == 4);
        ((TextView) add.findViewById(R.id.et_EditText)).setText("火锅店");
        add.findViewById(R.id.tv_kscj).performClick();
        // The refusal comes as a dialog rather than a toast.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("权限不足，请开通会员解锁所有功能！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the dialog opens BuyMemberActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertTrue(startNextActivity() instanceof BuyMemberActivity);
        // The refused attempt leaves no subscription row for this user.
        assertTrue(Backend.store().rows("subscribeset", "13780000002").isEmpty());
    }
}
