/*
 * Fills in the add-customer form, picks a status on its wheel and the WeChat flag from a popup,
 * then submits three times. The first send meets a cut connection, the second a refusal and the
 * third a working Backend. After each failure the form must show a toast and hide its loading
 * view. The saved client row is then opened in ManageDetailsActivity to check its status, WeChat
 * flag and name.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CustomerAddActivity;
import com.dorsalix.yishi.activity.ManageDetailsActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class CustomerAddTest extends AppTest {

    /** Drags the status wheel down by rows items and confirms. */
    static void pickStatus(Activity add, int rows) {
        add.findViewById(R.id.tv_status).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View wheel = sheet.findViewById(R.id.loop_view);
        // The drag length per item is 2.5 times a 16sp text size in pixels. At a scaled density of
        // 1 that is 40px, so two rows drag from y 200 up to y 120.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, add.getResources().getDisplayMetrics()) * 2.5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at one timestamp form a single upward drag, which moves the wheel's
        // choice down by rows items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - rows * row, 0));
        // tv_sure writes the chosen label into tv_status.
        sheet.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void addedCustomerShowsItsStatusInDetails() {
        logIn("16000000011");
        Activity add = Robolectric.buildActivity(CustomerAddActivity.class, new Intent().putExtra("WeChat", "阿强")).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) add.findViewById(R.id.et_nickname)).setText("王强");
        ((EditText) add.findViewById(R.id.et_industry)).setText("餐饮");
        ((EditText) add.findViewById(R.id.et_follow_up_content)).setText("约了下周见面");
        add.findViewById(R.id.tv_queding).performClick();
        // Sending before a status is picked stops at the "请选择状态" toast.
        assertEquals("请选择状态", ShadowToast.getTextOfLatestToast());

        pickStatus(add, 2);
        // Two rows down the wheel is "有意向", which the saved row stores as status "4".
        assertEquals("有意向", ((TextView) add.findViewById(R.id.tv_status)).getText().toString());
        add.findViewById(R.id.tv_wx_status).performClick();
        ListView yesNo = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // tv_wx_status shows a popup whose content is a ListView. Item 0 later reads as "是" in the
        // details.
        yesNo.performItemClick(null, 0, 0);
        // sent with the connection cut, then refused: the form can be sent again each time
        Backend.fault("/app/client/addClient", null);
        add.findViewById(R.id.tv_queding).performClick();
        // A null answer on addClient makes the form toast "网络错误" and hide ll_loadingView.
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, add.findViewById(R.id.ll_loadingView).getVisibility());
        Backend.fault("/app/client/addClient", "{\"resultCode\":\"00\",\"message\":\"添加失败\"}");
        add.findViewById(R.id.tv_queding).performClick();
        // A resultCode "00" answer shows its message as the toast.
        waitUntil(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> add.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, add.findViewById(R.id.ll_loadingView).getVisibility());
        Backend.mend();
        add.findViewById(R.id.tv_queding).performClick();
        // After Backend.mend the same click succeeds and the form finishes itself.
        waitUntil(add::isFinishing);
        assertTrue(add.isFinishing());

        Map<String, String> row = Backend.store().rows("client", "16000000011").get(0);
        assertEquals("4", row.get("status"));
        // The "WeChat" extra from the starting intent is saved as wechat_name.
        assertEquals("阿强", row.get("wechat_name"));
        // The details screen is opened from the saved row's phone and customer_id.
        Activity details = Robolectric.buildActivity(ManageDetailsActivity.class, new Intent()
                .putExtra("Phone", row.get("phone")).putExtra("customer_id", row.get("customer_id"))).setup().get();
        TextView status = details.findViewById(R.id.tv_status);
        waitUntil(() -> status.getText().toString().equals("状态：有意向"));
        assertEquals("状态：有意向", status.getText().toString());
        assertEquals("是否添加微信：是", ((TextView) details.findViewById(R.id.tv_is_added_wechat)).getText().toString());
        assertEquals("姓名：王强", ((TextView) details.findViewById(R.id.tv_compellation)).getText().toString());
    }
}
