/*
 * Walks the WeChat payment of BuyMemberActivity and SmsRechargeActivity up to the request handed
 * to the WeChat SDK, which WXAPIFactory.lastReq records. Each pay creates an order row in the
 * store, and wx plus that row's id is the request's prepay id. The order stays at status 0 and the
 * user gains nothing.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.BuyMemberActivity;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.SmsRechargeActivity;
import com.dorsalix.yishi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/** BuyMemberActivity and SmsRechargeActivity pay with WeChat; WXPayEntryActivity gets WeChat's answer: never paid here. */
public class PayTest extends AccountTest {

    /**
     * lastReq is static, so a request left by an earlier test would satisfy the waits on it.
     */
    @Before
    public void noRequestSentYet() {
        WXAPIFactory.lastReq = null;
    }

    @Test
    public void membershipTiersArePaidWithWeChatButTheUserStaysUnpaid() {
        String phone = "13700110111";
        logIn(phone);
        Activity buy = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        // 立即开通 appears only for a non-member; 立即续费 appears for a member.
        waitUntil(() -> text(buy, R.id.tv_level3).equals("年度会员") && text(buy, R.id.tv_ljkt).equals("立即开通"));
        assertEquals("月度会员", text(buy, R.id.tv_level1));
        assertEquals("168", text(buy, R.id.tv_price2));
        assertEquals("原价1176元", text(buy, R.id.tv_yuanjia3));
        // Tier one is selected at start, so tv_money shows 58; ll_tow switches it to 168 and hides
        // the coupon row.
        assertEquals("¥10", text(buy, R.id.tv_textView2_));
        assertEquals("¥ 58", text(buy, R.id.tv_money));
        tap(buy, R.id.ll_tow);
        assertEquals("¥ 168", text(buy, R.id.tv_money));
        assertEquals(View.GONE, buy.findViewById(R.id.ll_coupon).getVisibility());
        // Back on tier one, the order goes out with meal vm1, coupon cp1 and price 58.0.
        tap(buy, R.id.ll_one);
        tap(buy, R.id.tv_ljkt);
        waitUntil(() -> WXAPIFactory.lastReq != null);
        Map<String, String> order = Backend.store().rows("payorder", phone).get(0);
        assertEquals("vm1", order.get("meal_id"));
        assertEquals("cp1", order.get("coupon_id"));
        assertEquals("58.0", order.get("price"));
        assertEquals("wx" + order.get("payorder_id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
        // An answer screen built from an empty intent finishes at once and broadcasts no 支付成功, so
        // the buy screen stays open and neither the order nor is_vip changes.
        Activity answer = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertTrue(answer.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().noneMatch(i -> "支付成功".equals(i.getAction())));
        assertFalse(buy.isFinishing());
        assertEquals("0", order.get("status"));
        assertEquals("0", Backend.store().user(phone).get("is_vip"));
    }

    @Test
    public void aMemberIsOfferedRenewal() {
        logIn("13700110112");
        Backend.store().setVip("13700110112", true);
        Activity buy = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        waitUntil(() -> text(buy, R.id.tv_ljkt).equals("立即续费"));
        assertEquals("会员有效期：" + Backend.store().user("13700110112").get("vip_time_end"), text(buy, R.id.tv_TextView2));
    }

    @Test
    public void anEndedSessionAsksToLogInAgain() {
        Activity buy = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // two of its requests ask to log in again, with two wordings; whichever answers first shows
        assertTrue(confirm().matches("您的账号在其他设备登录，如果这?不是您的操作，请及时修改您的登录密码"));
        // Confirming asks for LoginActivity but leaves the buy screen open.
        assertEquals(LoginActivity.class.getName(), asked());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void smsPackageNeedsWeChatAndIsNeverPaid() {
        String phone = "13700110113";
        logIn(phone);
        Activity sms = Robolectric.buildActivity(SmsRechargeActivity.class).setup().get();
        tap(sms, R.id.ll_tow);
        assertEquals("¥ 240", text(sms, R.id.tv_money));
        tap(sms, R.id.tv_qrzf);
        // Without a com.tencent.mm package the tap stops at 请先安装微信; installing a PackageInfo under
        // that name lets the second tap through.
        waitUntil(() -> "请先安装微信".equals(toast()));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(sms.getPackageManager()).installPackage(weChat);
        tap(sms, R.id.tv_qrzf);
        waitUntil(() -> WXAPIFactory.lastReq != null);
        Map<String, String> order = Backend.store().rows("smsorder", phone).get(0);
        // ll_tow gives mark 2 and ¥ 240, and sms_residue stays 0 since nothing is paid.
        assertEquals("2", order.get("mark"));
        assertEquals("wx" + order.get("smsorder_id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
        assertEquals("0", order.get("status"));
        assertEquals("0", Backend.store().user(phone).get("sms_residue"));
    }
}
