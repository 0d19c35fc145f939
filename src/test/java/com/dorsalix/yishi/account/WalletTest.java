/*
 * Exercises the wallet screen together with the screens that set and show the withdrawal account,
 * using balances and accounts written directly into the stub store. The first test sets an
 * account, makes the wallet reload by pausing and resuming it, and withdraws. The others check the
 * two refusals that come before any withdrawal. They also check that a failed account save,
 * whether from a null fault or an HTML page, hides the loading overlay and stores nothing.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.DrawalAccountActivity;
import com.dorsalix.yishi.activity.MyWalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.backend.Backend;

/** MyWalletActivity with DrawalAccountActivity (set the Alipay account) and DrawalAccount2Activity (show it). */
public class WalletTest extends AccountTest {

    @Test
    public void setTheAlipayAccountThenWithdraw() {
        String phone = "13700110091";
        logIn(phone);
        // The balance is seeded as the string "100" and shown as given. After the withdrawal it
        // shows as "70.0", so the two values reach the label formatted differently.
        Backend.store().setUser(phone, "balance", "100");
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity wallet = controller.get();
        waitUntil(() -> text(wallet, R.id.tv_balance).equals("100"));
        // With no account stored, the account label prompts the user to set one, and tapping it
        // opens the form.
        assertEquals("设置提现账号", text(wallet, R.id.tv_account));
        tap(wallet, R.id.tv_account);
        Activity account = startNextActivity();
        type(account, R.id.et_name, "王小明");
        type(account, R.id.et_account, "wxm@example.com");
        tap(account, R.id.tv_queding);
        waitUntil(account::isFinishing);
        // The wallet is paused and resumed so that it reloads after the form closes; the label
        // then shows the saved account.
        controller.pause().resume();
        waitUntil(() -> text(wallet, R.id.tv_account).equals("提现账号：wxm@example.com"));
        // Once an account is set, the same label opens the screen that shows it instead of the
        // form.
        tap(wallet, R.id.tv_account);
        Activity shown = startNextActivity();
        assertEquals("姓名： 王小明", text(shown, R.id.tv_name));
        assertEquals("支付宝账号： wxm@example.com", text(shown, R.id.tv_account));
        type(wallet, R.id.et_money, "30");
        tap(wallet, R.id.tv_withdrawal);
        ListView list = wallet.findViewById(R.id.lv_listView);
        // The withdrawal record arrives as the only row of the list, and the toast and row title
        // are checked after that.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("提现申请已提交", toast());
        assertEquals("提现", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
        // The balance drops by the amount withdrawn: 100 minus 30 gives 70.0.
        waitUntil(() -> text(wallet, R.id.tv_balance).equals("70.0"));
    }

    @Test
    public void withdrawalNeedsAnAccountAndEnoughBalance() {
        String phone = "13700110092";
        logIn(phone);
        Backend.store().setUser(phone, "balance", "20");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        type(wallet, R.id.et_money, "10");
        tap(wallet, R.id.tv_withdrawal);
        waitUntil(() -> "请先设置支付宝账号".equals(toast()));
        // The account is written directly to the store, without the form, before the second
        // attempt.
        Backend.store().setUser(phone, "alipay_account", "wxm@example.com");
        type(wallet, R.id.et_money, "50");
        tap(wallet, R.id.tv_withdrawal);
        // 50 is more than the seeded balance of 20, so the request is refused and the stored
        // balance stays at 20.
        waitUntil(() -> "可提现余额不足".equals(toast()));
        assertEquals("20", Backend.store().user(phone).get("balance"));
    }

    @Test
    public void aFailedAccountSaveLeavesTheFormUsable() {
        logIn("13700110093");
        // The save fails twice, first with a null fault and then with an HTML page. Each time the
        // overlay must hide again.
        Backend.fault("/app/user/updateAliPayAccount", null);
        Activity account = Robolectric.buildActivity(DrawalAccountActivity.class).setup().get();
        type(account, R.id.et_name, "王小明");
        type(account, R.id.et_account, "wxm@example.com");
        tap(account, R.id.tv_queding);
        waitUntil(() -> account.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, account.findViewById(R.id.ll_loadingView).getVisibility());
        assertEquals("网络错误", toast());
        Backend.fault("/app/user/updateAliPayAccount", "<html>error</html>");
        // A new form is built for the second fault so that nothing carries over from the first
        // attempt.
        Activity again = Robolectric.buildActivity(DrawalAccountActivity.class).setup().get();
        type(again, R.id.et_name, "王小明");
        type(again, R.id.et_account, "wxm@example.com");
        tap(again, R.id.tv_queding);
        waitUntil(() -> again.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.findViewById(R.id.ll_loadingView).getVisibility());
        // getOrDefault treats a missing alipay_account as empty, so neither failed save may have
        // stored the account.
        assertEquals("", Backend.store().user("13700110093").getOrDefault("alipay_account", ""));
    }
}
