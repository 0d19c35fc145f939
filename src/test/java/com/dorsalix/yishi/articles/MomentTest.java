/*
 * Robolectric tests for the moment (words) screen: listing the words of a type, adding, editing
 * and deleting a word, managing types through dialogs, and a session that was ended elsewhere.
 * open logs in and waits for at least two tabs and a non-empty list. modify drives
 * CopyModifyActivity and hands its result back with receiveResult, and answer fills the latest
 * AlertDialog and presses its positive button. Each test uses its own phone number, and backend
 * rows are read per phone.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CopyModifyActivity;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.MomentActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class MomentTest extends AppTest {

    static MomentActivity open(String phone) {
        logIn(phone);
        MomentActivity a = Robolectric.buildActivity(MomentActivity.class).setup().get();
        // Tests read rows by position, so open returns only once the list holds at least one row.
        waitUntil(() -> ((TabLayout) a.findViewById(R.id.mSubTabLayout)).getTabCount() >= 2 && list(a).getCount() > 0);
        return a;
    }

    static ListView list(MomentActivity a) {
        return a.findViewById(R.id.lv_listView);
    }

    static String wordAt(MomentActivity a, int i) {
        // Uses a freshly inflated row at position i rather than an on-screen child.
        return ((TextView) list(a).getAdapter().getView(i, null, list(a)).findViewById(R.id.tv_content)).getText().toString();
    }

    /** Edits the text in CopyModifyActivity, saves, and hands its result back to the Moment screen as Android does. */
    static void modify(MomentActivity a, String text) {
        // peek leaves the intent queued so startNextActivity can still start it; the peeked
        // request is kept to route the result back afterwards, so it must be taken first.
        ShadowActivity.IntentForResult asked = shadowOf(a).peekNextStartedActivityForResult();
        CopyModifyActivity copy = (CopyModifyActivity) startNextActivity();
        ((EditText) copy.findViewById(R.id.et_content)).setText(text);
        copy.findViewById(R.id.tv_save).performClick();
        // receiveResult matches asked.intent to its request code and delivers CopyModifyActivity's
        // result code and intent to the moment screen.
        shadowOf(a).receiveResult(asked.intent, shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
    }

    static void answer(String text) {
        // The dialog's custom view is the EditText itself, hence the cast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wordsOfATypeAreListedAndANewOneIsAdded() {
        String phone = "13612000061";
        MomentActivity a = open(phone);
        // The seed data gives the first type two words.
        assertEquals(2, list(a).getCount());
        a.findViewById(R.id.tv_right).performClick();
        modify(a, "周末满100减20");
        waitUntil(() -> list(a).getCount() == 3);
        // The new word shows at position 0 and its row is stored under wt1, the type of the tab
        // that was shown.
        assertEquals("周末满100减20", wordAt(a, 0));
        assertEquals("wt1", Backend.store().rows("wordsart", phone).get(0).get("wordsarttype_id"));
    }

    @Test
    public void ownWordIsEditedInCopyModify() {
        String phone = "13612000062";
        logIn(phone);
        // Inserted before open, so the word is part of the first load and sits at position 0.
        Backend.store().insert("wordsart", phone, Map.of("wordsarttype_id", "wt1", "content", "旧文案"));
        MomentActivity a = open(phone);
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.tv_edit).performClick();
        // The edit click hands the word's current text to CopyModifyActivity as the "Content"
        // extra.
        assertEquals("旧文案", shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("Content"));
        modify(a, "新文案");
        waitUntil(() -> wordAt(a, 0).equals("新文案"));
        assertEquals("新文案", Backend.store().rows("wordsart", phone).get(0).get("content"));
    }

    @Test
    public void ownWordIsDeleted() {
        String phone = "13612000063";
        logIn(phone);
        Backend.store().insert("wordsart", phone, Map.of("wordsarttype_id", "wt1", "content", "要删的文案"));
        MomentActivity a = open(phone);
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // Deleting leaves only the two seeded words.
        waitUntil(() -> list(a).getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), Backend.store().rows("wordsart", phone));
    }

    @Test
    public void typesAreAddedRenamedAndDeleted() {
        String phone = "13612000064";
        MomentActivity a = open(phone);
        TabLayout tabs = a.findViewById(R.id.mSubTabLayout);
        a.findViewById(R.id.tv_add_type).performClick();
        answer("开业");
        waitUntil(() -> tabs.getTabCount() == 3);
        // The new type becomes tab 0 and stays selected, which is why the rename and delete below
        // act on it.
        assertEquals(0, tabs.getSelectedTabPosition());
        a.findViewById(R.id.tv_rename_type).performClick();
        answer("开业活动");
        waitUntil(() -> "开业活动".equals(String.valueOf(tabs.getTabAt(0).getText())));
        a.findViewById(R.id.tv_delete_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitUntil(() -> tabs.getTabCount() == 2);
        // After the delete no type rows remain for this phone, so the two seeded tabs are not rows
        // of this phone.
        assertEquals(List.of(), Backend.store().rows("wordsarttype", phone));
    }

    @Test
    public void sessionEndedElsewhereOpensLogin() {
        logIn("13612000065");
        // A second login for the same phone in the store follows the one logIn set up; the screen
        // is then expected to open LoginActivity.
        Backend.store().login("13612000065");
        MomentActivity a = Robolectric.buildActivity(MomentActivity.class).setup().get();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
