/*
 * Checks screens reached from the 我的 tab by building each one directly, acting on it, then reading
 * the result back from its views and from the stub store.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MyInvitationActivity;
import com.dorsalix.yishi.activity.PersonalInfoActivity;
import com.dorsalix.yishi.activity.SystemMessageActivity;
import com.dorsalix.yishi.activity.XiaoHaoActivity;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.mediapick.PickerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.Store;

/** The screens the "我的" tab opens: personal info, my invitations, sub-accounts, system messages. */
public class MineScreensTest extends AccountTest {

    /**
     * Builds the row at this position straight from the adapter, with no recycled view, so its
     * text can be read without the list laying it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void changeAvatarAndNickname() throws Exception {
        String phone = "13700110051";
        logIn(phone);
        // The avatar starts empty, so logo_img in the store turning non-empty later can only come
        // from the upload.
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent()
                .putExtra("logo_img", "").putExtra("nickname", "用户0051").putExtra("phone", phone)).setup().get();
        tap(info, R.id.iv_logo_img);
        // The avatar tap starts PickerActivity for a result; the test builds the picker from that
        // intent, feeds it the photo, and returns the picker's result to the info screen under the
        // first request.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup().get();
        File photo = new File(info.getCacheDir(), "me.png");
        // Whatever these six bytes are, the upload must keep them unchanged, since the store's
        // copy is compared byte for byte.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10};
        Files.write(photo.toPath(), bytes);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitUntil(picker::isFinishing);
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Store store = Backend.store();
        // The stored logo_img value is the key store.file reads the uploaded bytes back by.
        waitUntil(() -> !store.user(phone).get("logo_img").isEmpty());
        assertArrayEquals(bytes, store.file(store.user(phone).get("logo_img")));
        type(info, R.id.et_nickname, "小王");
        tap(info, R.id.tv_save);
        waitUntil(info::isFinishing);
        assertEquals("小王", store.user(phone).get("nickname"));
    }

    @Test
    public void myInvitationListsWhomIInvitedAndCopiesMyLink() {
        Store store = Backend.store();
        logIn("13700110061");
        store.addUser("13700110062", "pw1234");
        // Writing the logged-in user's appuser_id into inviter_id makes 13700110062 an invitee, so
        // the list holds exactly that one row.
        store.setUser("13700110062", "inviter_id", store.user("13700110061").get("appuser_id"));
        // The copied link must be register_url followed by the user's appuser_id.
        AppDataCache.getInstance().putString("register_url", "https://app.example/static/app/dist/#/register?inviter_id=");
        Activity screen = Robolectric.buildActivity(MyInvitationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("13700110062", text(row(list, 0), R.id.tv_phone));
        tap(screen, R.id.tv_copy);
        ClipboardManager clip = screen.getSystemService(ClipboardManager.class);
        assertEquals("https://app.example/static/app/dist/#/register?inviter_id=" + store.user("13700110061").get("appuser_id"),
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void addAndDeleteASubAccount() {
        logIn("13700110071");
        Activity screen = Robolectric.buildActivity(XiaoHaoActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_listView);
        // tv_nodata turning visible marks the first load as done with no sub-accounts yet.
        waitUntil(() -> screen.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_phone, "13700110072");
        tap(screen, R.id.tv_add);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("添加成功", toast());
        View row = row(list, 0);
        assertEquals("13700110072", text(row, R.id.tv_phone));
        row.findViewById(R.id.tv_delete).performClick();
        // The delete goes out only after the prompt is confirmed; afterwards both the list and
        // this user's userempower rows are empty.
        assertEquals("确定删除该小号?", confirm());
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", toast());
        assertTrue(Backend.store().rows("userempower", "13700110071").isEmpty());
    }

    @Test
    public void readASystemMessage() {
        logIn("13700110081");
        Activity screen = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_listView);
        // The stub gives a new user two messages, the first being the upgrade notice.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("系统升级通知", text(row(list, 0), R.id.tv_title));
        // Clicking row 0 opens a dialog carrying the row's title and the notice's body.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("系统升级通知", text(dialog, R.id.dialog_title));
        assertTrue(text(dialog, R.id.dialog_message).startsWith("为提供更好的服务"));
    }
}
