/*
 * Checks the settings screen against the stub backend. Logging out and closing the account both
 * clear the cached session, and the list entries open their target screens. An HTML error page
 * from the server shows as a network error and leaves the session in place. Tests that need a
 * session call logIn first; the link test runs without one.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.ChangePwdActivity;
import com.dorsalix.yishi.activity.FeedbackActivity;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.SettingActivity;
import com.dorsalix.yishi.activity.X5WebViewActivity;
import com.dorsalix.yishi.base.AppDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Backend;

public class SettingTest extends AccountTest {

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        logIn("13700110031");
        // The session is kept so the store can be asked afterwards whether it still maps that
        // session to a phone.
        String session = AppDataCache.getInstance().getSessionId();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.1.2_9", text(setting, R.id.tv_VersionName));
        tap(setting, R.id.tv_tcdl);
        // The logout tap must raise a confirmation with this text, and the screen can finish only
        // after confirm() has answered it.
        assertEquals("你确定要退出登录 ?", confirm());
        waitUntil(setting::isFinishing);
        assertEquals(LoginActivity.class.getName(), asked());
        assertEquals("", AppDataCache.getInstance().getSessionId());
        // The store no longer maps the old session to a phone, so the logout reached the backend
        // and did not only clear the local cache.
        assertNull(Backend.store().phoneOf(session));
    }

    @Test
    public void unsubscribeRemovesTheAccount() {
        logIn("13700110032");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.ll_close_account);
        confirm();
        waitUntil(() -> "注销成功".equals(toast()));
        assertEquals("", AppDataCache.getInstance().getSessionId());
        assertNull(Backend.store().user("13700110032"));
        // Unlike logout, closing the account leaves the settings screen open.
        assertFalse(setting.isFinishing());
    }

    @Test
    public void linksOpenChangePasswordFeedbackAndThePages() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, R.id.ll_xgmm);
        assertEquals(ChangePwdActivity.class.getName(), asked());
        tap(setting, R.id.ll_feedback);
        assertEquals(FeedbackActivity.class.getName(), asked());
        // links and titles are parallel arrays: entry i must open X5WebViewActivity with titles[i]
        // as its title.
        int[] links = {R.id.ll_yhxy, R.id.ll_yszc, R.id.ll_about_us};
        String[] titles = {"用户使用协议", "隐私政策", "关于我们"};
        for (int i = 0; i < links.length; i++) {
            tap(setting, links[i]);
            Activity page = startNextActivity();
            assertEquals(X5WebViewActivity.class, page.getClass());
            assertEquals(titles[i], text(page, R.id.tv_title));
        }
    }

    @Test
    public void anErrorPageLeavesTheScreenUsableAndTheSessionKept() {
        logIn("13700110033");
        String session = AppDataCache.getInstance().getSessionId();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both endpoints answer with an HTML page instead of the expected body, so each request
        // fails after reaching the server.
        Backend.fault("/app/user/unsubscribe", "<html>error</html>");
        Backend.fault("/app/user/logOut", "<html>error</html>");
        tap(setting, R.id.ll_close_account);
        confirm();
        waitUntil(() -> "网络错误".equals(toast()));
        // The loading overlay must be hidden again after the failure, or the screen would stay
        // blocked.
        assertEquals(View.GONE, setting.findViewById(R.id.ll_loadingView).getVisibility());
        tap(setting, R.id.tv_tcdl);
        confirm();
        // No toast is asserted for the failed logout, so the test waits instead for the loading
        // overlay to go away.
        waitUntil(() -> setting.findViewById(R.id.ll_loadingView).getVisibility() == View.GONE);
        assertEquals(View.GONE, setting.findViewById(R.id.ll_loadingView).getVisibility());
        assertFalse(setting.isFinishing());
        // A failed logout must leave the cached session unchanged.
        assertEquals(session, AppDataCache.getInstance().getSessionId());
    }
}
