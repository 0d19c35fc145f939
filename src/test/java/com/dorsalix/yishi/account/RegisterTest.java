/*
 * Drives the registration and password-reset screens end to end against the stub backend, under
 * the two flow types "ZC" and "WJ". codeStep walks from the login screen through the phone and
 * SMS-code screens and returns the password screen, and enterTwice enters and confirms the
 * password there. The tests chain these helpers and then read Backend.store() to check what each
 * flow wrote. Other tests build one screen directly with the intent extras it reads, to check
 * refusals and that a failed request leaves the screen able to retry.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.activity.MainThreeFragment;
import com.dorsalix.yishi.activity.Register2Activity;
import com.dorsalix.yishi.activity.RegisterActivity;
import com.dorsalix.yishi.base.AppDataCache;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

public class RegisterTest extends AccountTest {

    /** Step 1 and 2: the phone, then the SMS code the backend sent to it; gives the password screen. */
    private static Activity codeStep(String type, String phone) {
        // Starts from a newly set-up login screen on each call, so the flow does not depend on
        // activities left over from earlier in the same test.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The flow type picks the link tapped: "ZC" taps tv_zczh, and any other value taps
        // tv_wjmm.
        tap(login, type.equals("ZC") ? R.id.tv_zczh : R.id.tv_wjmm);
        Activity register = startNextActivity();
        type(register, R.id.et_phone, phone);
        tap(register, R.id.iv_next);
        // The phone screen finishes only when the phone is accepted, as the refusal test below
        // shows. Waiting for that keeps startNextActivity from taking a start too early.
        waitUntil(register::isFinishing);
        Activity code = startNextActivity();
        // Confirms that the code screen received the phone typed on the previous screen.
        assertEquals("已发送至 " + phone, text(code, R.id.tv_textView));
        // The code is read back from the stub store for this phone, so the test types whatever
        // code the backend generated.
        type(code, R.id.et_code, Backend.store().code(phone));
        tap(code, R.id.iv_qianwang);
        // The code screen is not waited on to finish; the next screen is taken once asked()
        // reports something.
        waitUntil(() -> asked() != null);
        return startNextActivity();
    }

    /**
     * The same password goes into the same field twice. The first tap on iv_next switches the
     * screen to its confirm step, which the tv_type label shows, and the second tap submits; the
     * method returns once the screen finishes.
     */
    private static void enterTwice(Activity screen, String password) {
        type(screen, R.id.et_psw, password);
        tap(screen, R.id.iv_next);
        assertEquals("确认密码", text(screen, R.id.tv_type));
        type(screen, R.id.et_psw, password);
        tap(screen, R.id.iv_next);
        waitUntil(screen::isFinishing);
    }

    @Test
    public void registerWithTheSmsCodeThenInviteWithMyOwnLink() {
        String phone = "13700110011";
        enterTwice(codeStep("ZC", phone), "secret1");
        // The password is checked directly in the store's user row, under login_password.
        assertEquals("secret1", Backend.store().user(phone).get("login_password"));
        MainActivity main = (MainActivity) startNextActivity();
        View mine = page(main, MainThreeFragment.class);
        // The mine page fills the phone and the cached register_url asynchronously. Waiting for
        // both keeps the click below from racing them.
        waitUntil(() -> phone.equals(text(mine, R.id.tv_phone)) && !AppDataCache.getInstance().getString("register_url").isEmpty());
        mine.findViewById(R.id.ll_wdyq).performClick();
        Activity invitation = startNextActivity();
        // The expected link ends with the new user's appuser_id as inviter_id, which ties the
        // invitation to the account just created.
        assertEquals("https://app.example/static/app/dist/#/register?inviter_id=" + Backend.store().user(phone).get("appuser_id"),
                text(invitation, R.id.tv_link));
    }

    @Test
    public void anExistingAccountCannotRegisterAgain() {
        Backend.store().addUser("13700110012", "pw1234");
        // The phone screen is built directly with TYPE "ZC", without going through the login
        // screen.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("TYPE", "ZC")).setup().get();
        type(register, R.id.et_phone, "13700110012");
        tap(register, R.id.iv_next);
        waitUntil(() -> "账号已存在".equals(toast()));
        assertFalse(register.isFinishing());
        // A refused phone must not lead to an SMS code, so no code is stored for it.
        assertEquals(null, Backend.store().code("13700110012"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        Backend.store().addUser("13700110013", "pw1234");
        // The code screen reads the phone from the "string" extra.
        Activity code = Robolectric.buildActivity(Register2Activity.class,
                new Intent().putExtra("string", "13700110013").putExtra("TYPE", "WJ")).setup().get();
        type(code, R.id.et_code, "000000");
        tap(code, R.id.iv_qianwang);
        waitUntil(() -> "验证码错误".equals(toast()));
        // A refused code starts no next screen.
        assertEquals(null, asked());
    }

    @Test
    public void forgotPasswordSetsANewOneAndReturnsToLogin() {
        String phone = "13700110014";
        Backend.store().addUser(phone, "old123");
        // The reset uses the "WJ" flow on an existing user, and success ends on the login screen
        // rather than the main one.
        enterTwice(codeStep("WJ", phone), "new456");
        assertEquals("密码修改成功", toast());
        assertTrue(startNextActivity() instanceof LoginActivity);
        assertEquals("new456", Backend.store().user(phone).get("login_password"));
    }

    @Test
    public void aFailedPhoneOrCodeRequestLetsTheUserTryAgain() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("TYPE", "ZC")).setup().get();
        type(register, R.id.et_phone, "13700110017");
        // Each step passes failsTwice the endpoint that the tapped control calls.
        failsTwice(register, R.id.iv_next, "/app/user/checkPhone");
        Activity code = Robolectric.buildActivity(Register2Activity.class,
                new Intent().putExtra("string", "13700110017").putExtra("TYPE", "ZC")).setup().get();
        type(code, R.id.et_code, "123456");
        failsTwice(code, R.id.iv_qianwang, "/app/mobileMessage/checkVerificationCode");
        // Advances the main looper clock by 61 seconds before tv_send is tapped, so any timed wait
        // started on this screen has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        failsTwice(code, R.id.tv_send, "/app/mobileMessage/getVerificationCode");
    }

    @Test
    public void aFailedRegisterOrResetLetsTheUserTryAgain() {
        Backend.store().addUser("13700110016", "old123");
        // Runs the same sequence for both flows. The "ZC" phone is new, while the "WJ" phone was
        // added above because a reset needs an existing account.
        for (String type : new String[] {"ZC", "WJ"}) {
            Activity password = codeStep(type, type.equals("ZC") ? "13700110015" : "13700110016");
            type(password, R.id.et_psw, "new456");
            // This first tap switches to the confirm step. The second entry is then submitted
            // through failsTwice, and a final tap succeeds.
            tap(password, R.id.iv_next);
            type(password, R.id.et_psw, "new456");
            failsTwice(password, R.id.iv_next, type.equals("ZC") ? "/app/user/register" : "/app/user/findLoginPassword");
            // After the failures the screen must still accept a submit, which now succeeds and
            // finishes it.
            tap(password, R.id.iv_next);
            waitUntil(password::isFinishing);
            assertEquals((type.equals("ZC") ? MainActivity.class : LoginActivity.class).getName(), asked());
            // Clears the queued started activities so that the next round does not pick up this
            // round's starts.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        // Both accounts end with the password from the retried submit.
        assertEquals("new456", Backend.store().user("13700110015").get("login_password"));
        assertEquals("new456", Backend.store().user("13700110016").get("login_password"));
    }
}
