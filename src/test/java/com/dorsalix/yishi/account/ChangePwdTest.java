/*
 * Drives the password-change and feedback screens against the stub backend, then checks both the
 * toast each screen shows and what the backend store holds afterwards. Each test logs a separate
 * phone in first, so the store holds that user and the screen has a session to send.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.ChangePwdActivity;
import com.dorsalix.yishi.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Backend;

/** ChangePwdActivity and FeedbackActivity, both opened from Settings. */
public class ChangePwdTest extends AccountTest {

    /**
     * Types the new password into both fields so the pair always matches and only the old password
     * decides the outcome; the confirm tap starts the request, and the caller waits on the
     * returned screen.
     */
    private static Activity change(String old, String password) {
        Activity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(screen, R.id.et_old_pwd, old);
        type(screen, R.id.et_new_pwd, password);
        type(screen, R.id.et_new_pwd2, password);
        tap(screen, R.id.tv_confirm);
        return screen;
    }

    @Test
    public void changePassword() {
        logIn("13700110041");
        Activity screen = change("123456", "abc789");
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("abc789", Backend.store().user("13700110041").get("login_password"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        logIn("13700110042");
        Activity screen = change("654321", "abc789");
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        // The stored password is still 123456, the one logIn gave this user, so a refusal leaves
        // the store untouched.
        assertEquals("123456", Backend.store().user("13700110042").get("login_password"));
    }

    @Test
    public void sendFeedback() {
        logIn("13700110043");
        Activity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(screen, R.id.et_content, "导出表格时希望能选择列");
        tap(screen, R.id.tv_submit);
        waitUntil(screen::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("导出表格时希望能选择列", Backend.store().rows("feedback", "13700110043").get(0).get("content"));
    }
}
