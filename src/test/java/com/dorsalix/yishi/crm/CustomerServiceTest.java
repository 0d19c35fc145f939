/*
 * Checks that the support screen shows a phone number and a WeChat id, copies the id to the
 * clipboard and places a call to the shown number. It also checks that an expired session sends
 * the user to LoginActivity.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CustomerServiceActivity;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.base.AppDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class CustomerServiceTest extends AppTest {

    @Test
    public void showCallAndCopySupport() {
        logIn("16000000081");
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        TextView tel = service.findViewById(R.id.tv_tel);
        waitUntil(() -> tel.getText().toString().equals("电话：400-800-1234"));
        assertEquals("微信：kefu_2024", ((TextView) service.findViewById(R.id.tv_wechat)).getText().toString());

        service.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // ll_copy puts the id on the clipboard without its "微信：" prefix.
        assertEquals("kefu_2024", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // CALL_PHONE is granted before the click. The call intent then carries the number from
        // tv_tel as a tel: URI, without its prefix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        service.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void expiredSessionGoesToLogin() {
        // No logIn here. A session id the Backend does not know makes the screen finish and start
        // LoginActivity.
        AppDataCache.getInstance().setSessionId("expired");
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        waitUntil(service::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
