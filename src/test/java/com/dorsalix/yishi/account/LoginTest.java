/*
 * Covers how LoginActivity gets a session: by phone and password, or by one-tap login when
 * QuickLogin reports a SIM number, plus refusal, a disabled account and network failure. Success
 * means the screen finishes, MainActivity is the next screen asked for, and the session id in
 * AppDataCache maps back to the phone in the stub store. The SIM number is static state on
 * QuickLogin, so noSim clears it after each test.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.base.AppDataCache;
import com.netease.nis.quicklogin.QuickLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Store;

public class LoginTest extends AccountTest {

    /**
     * Runs after every test, failing ones too, because a leftover SIM number would make each later
     * LoginActivity try one-tap login as it starts.
     */
    @After
    public void noSim() {
        QuickLogin.setSimNumber(null, null);
    }

    @Test
    public void passwordLoginOpensMainWhenTheDeviceHasNoSimNumber() {
        Store store = Backend.store();
        store.addUser("13700110001", "pw1234");
        // Setting is_vip to 1 beforehand lets the last assertion prove that login overwrites it
        // with this user's 0 rather than keeping the stale value.
        AppDataCache.getInstance().putString("is_vip", "1"); // a member used this phone before
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drains the main looper so whatever the screen starts on creation has run; with no SIM
        // number it must not ask for any other screen yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(asked());
        type(login, R.id.et_phone, "13700110001");
        type(login, R.id.et_psd, "pw1234");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        tap(login, R.id.tv_login);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), asked());
        assertEquals("13700110001", store.phoneOf(AppDataCache.getInstance().getSessionId()));
        assertEquals(store.user("13700110001").get("appuser_id"), AppDataCache.getInstance().getString("appuser_id"));
        assertEquals("0", AppDataCache.getInstance().getString("is_vip"));
    }

    @Test
    public void aDisabledAccountStaysOnTheFormAndItsSessionOpensNothing() {
        Store store = Backend.store();
        store.addUser("13700110004", "pw1234");
        store.setUser("13700110004", "status", "0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13700110004");
        type(login, R.id.et_psd, "pw1234");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        tap(login, R.id.tv_login);
        waitUntil(() -> "账号已禁用".equals(toast()));
        assertEquals(View.GONE, login.findViewById(R.id.ll_loadingView).getVisibility());
        assertFalse(login.isFinishing());
        // Starting MainActivity with whatever session the refused login left must send the app
        // back to LoginActivity, which the wait checks.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> LoginActivity.class.getName().equals(asked()));
        assertEquals(LoginActivity.class.getName(), asked());
    }

    @Test
    public void loginIsRefusedWithoutTheAgreementOrWithAWrongPassword() {
        Backend.store().addUser("13700110002", "pw1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13700110002");
        type(login, R.id.et_psd, "wrong");
        tap(login, R.id.tv_login);
        // No wait is needed: the agreement check answers at once, before any request goes out.
        assertEquals("请先阅读并勾选协议", toast());
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        tap(login, R.id.tv_login);
        waitUntil(() -> "账号或密码错误".equals(toast()));
        assertEquals("账号或密码错误", toast());
        assertFalse(login.isFinishing());
        assertEquals("", AppDataCache.getInstance().getSessionId());
    }

    @Test
    public void aFailedLoginLetsTheUserTryAgain() {
        Backend.store().addUser("13700110005", "pw1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13700110005");
        type(login, R.id.et_psd, "pw1234");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        // failsTwice covers password login; the loop then repeats its two faults, a cut connection
        // and an HTML error page, for one-tap login, which starts by itself once the screen is
        // built with a SIM number set.
        failsTwice(login, R.id.tv_login, "/app/user/login");
        QuickLogin.setSimNumber("13700110005", "carrier-code-13700110005");
        for (String answer : new String[] {null, "<html>error</html>"}) {
            Backend.fault("/app/user/oneClickLogin", answer);
            // Resetting the toast keeps the wait from passing on the previous round's 网络错误.
            ShadowToast.reset();
            LoginActivity oneTap = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitUntil(() -> "网络错误".equals(toast()));
            assertEquals(View.GONE, oneTap.findViewById(R.id.ll_loadingView).getVisibility());
        }
    }

    @Test
    public void oneTapLoginWithTheSimNumber() {
        QuickLogin.setSimNumber("13700110003", "carrier-code-13700110003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the SIM number is set: the screen finishes with no typing and no tap.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), asked());
        assertEquals("13700110003", Backend.store().phoneOf(AppDataCache.getInstance().getSessionId()));
    }

    @Test
    public void linksOpenRegisterForgotPasswordAndTheAgreements() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_zczh);
        // Register and forgot-password are told apart by the title in tv_type, not by activity
        // class.
        assertEquals("注册账号", text(startNextActivity(), R.id.tv_type));
        tap(login, R.id.tv_wjmm);
        assertEquals("找回密码", text(startNextActivity(), R.id.tv_type));
        tap(login, R.id.tv_yszc);
        Activity page = startNextActivity();
        assertEquals("隐私政策", text(page, R.id.tv_title));
        assertEquals("https://app.example/static/app/dist/#/privacyPolicy",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
