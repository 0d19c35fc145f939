package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** What the account tests do on a screen: type, tap, read, and see which screen the app asked for. */
abstract class AccountTest extends AppTest {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no such id.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view of MainActivity's tab page of this fragment type. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        // Takes the first attached fragment of the type. get() throws NoSuchElementException if
        // none is attached, so the page must already be created.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Taps 确定 on the dialog shown last and gives its message. */
    static String confirm() {
        // If no dialog has been shown yet, this is null and the next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the tap, because tapping 确定 may dismiss the dialog.
        String message = text(dialog.getWindow().getDecorView(), R.id.dialog_message);
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        return message;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button with the path's connection cut, then with an error page for answer: each time 网络错误 shows and the spinner goes. */
    static void failsTwice(Activity screen, int button, String path) {
        // A null answer cuts the connection. The HTML page is an answer that is not the expected
        // data.
        for (String answer : new String[] {null, "<html>error</html>"}) {
            Backend.fault(path, answer);
            // Without this reset, the previous round's 网络错误 toast would end the wait before this
            // tap is handled.
            ShadowToast.reset();
            tap(screen, button);
            waitUntil(() -> "网络错误".equals(toast()));
            assertEquals("网络错误", toast());
            assertEquals(View.GONE, screen.findViewById(R.id.ll_loadingView).getVisibility());
        }
        // Normal answers come back only if both rounds pass. A failed assert leaves the fault set.
        Backend.mend();
    }

    /** The class name of the screen the app asked for last and Android has not started yet, or null. */
    static String asked() {
        // peek does not consume the intent, so repeated calls name the same screen until something
        // takes it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // An intent built without an explicit component has a null component, and this throws.
        return next == null ? null : next.getComponent().getClassName();
    }
}
