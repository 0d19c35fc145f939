/*
 * Exercises the business-card screens end to end against the stub backend. With no stored card,
 * opening MyCardActivity is expected to launch CardInfoActivity on its own. The first test fills
 * that form, picks a logo and tries to save, first without a template and then with template 2. It
 * then checks the stored row, the uploaded logo and what the card screen shows afterwards. The
 * second test seeds a card, refuses and then grants storage before saving the card image, and
 * checks that destroying the screen leaves no receiver registered for it. Both tests build on the
 * Flows helpers for waiting, starting activities and picking files.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CardInfoActivity;
import com.dorsalix.yishi.activity.MyCardActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class MyCardTest extends Flows {

    /**
     * Sets the field text directly, skipping key events. A view with this id that is not an
     * EditText throws ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void firstCardIsMadeThenShownAndEditable() throws Exception {
        logIn("16000000071");
        Activity card = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in the queue, so startNextActivity on the next
        // line can still consume it.
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        Activity info = startNextActivity();
        assertTrue(info instanceof CardInfoActivity);
        RadioGroup styles = info.findViewById(R.id.rg_style);
        // The template choices load asynchronously, and all 8 radio buttons must exist before one
        // can be checked.
        waitUntil(() -> styles.getChildCount() == 8);
        type(info, R.id.et_name, "周明");
        type(info, R.id.et_phone, "13812340071");
        type(info, R.id.et_company, "明日餐饮");
        type(info, R.id.et_position, "店长");
        // Writes a real 32x32 PNG into the cache directory so that the picked logo decodes into a
        // drawable.
        File logo = new File(info.getCacheDir(), "company_logo_square.png");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", logo);
        info.findViewById(R.id.iv_logo).performClick();
        pick(info, logo);
        // The logo counts as picked only once the ImageView holds a drawable.
        waitUntil(() -> ((ImageView) info.findViewById(R.id.iv_logo)).getDrawable() != null);
        // Saving with no template checked is rejected with a toast, and the screen stays open.
        info.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择名片模板", ShadowToast.getTextOfLatestToast());

        styles.check(2);
        info.findViewById(R.id.tv_right).performClick();
        // The form finishing is the signal that the save completed.
        waitUntil(info::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Takes the first cardinfo row stored under this login. The test created only one.
        Map<String, String> saved = Backend.store().rows("cardinfo", "16000000071").get(0);
        assertEquals("2", saved.get("card_style"));
        // company_logo holds the key under which the backend's file store keeps the uploaded
        // image.
        assertNotNull(Backend.store().file(saved.get("company_logo")));

        // Once the form closes, the card screen is expected to reload and show the rl_swb layout
        // for style 2, with rl_jjb hidden.
        waitUntil(() -> card.findViewById(R.id.rl_swb).getVisibility() == View.VISIBLE);
        assertEquals("周明", ((TextView) card.findViewById(R.id.tv_name_2)).getText().toString());
        assertEquals("明日餐饮", ((TextView) card.findViewById(R.id.tv_company_2)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.rl_jjb).getVisibility());

        // The card screen's right action opens the form again, this time prefilled for editing.
        card.findViewById(R.id.tv_right).performClick();
        Activity edit = startNextActivity();
        RadioGroup editStyles = edit.findViewById(R.id.rg_style);
        // Prefilling is asynchronous; the stored style 2 must come back as the checked radio id.
        waitUntil(() -> editStyles.getCheckedRadioButtonId() == 2);
        assertEquals("周明", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cardIsSavedOnceStorageIsAllowedAndLeavingDropsItsReceiver() {
        logIn("16000000072");
        // Seeds a style-2 card directly, so the card screen shows its rl_swb layout without
        // passing through the form.
        Backend.store().insert("cardinfo", "16000000072", Map.of("card_style", "2", "name", "周明", "phone", "13812340072", "company", "明日餐饮"));
        ActivityController<MyCardActivity> screen = Robolectric.buildActivity(MyCardActivity.class).setup();
        Activity card = screen.get();
        waitUntil(() -> card.findViewById(R.id.rl_swb).getVisibility() == View.VISIBLE);
        String[] storage = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        // The first tap lacks storage permission and starts a permission activity, which is
        // answered below with both permissions denied for request code 1.
        card.findViewById(R.id.tv_bcmp).performClick();
        startNextActivity().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Granted afterwards, as if from settings, so the second tap saves without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        card.findViewById(R.id.tv_bcmp).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.iv_back).performClick();
        // Drives the lifecycle through to destroy before checking that no registered receiver
        // still carries the card activity's base context.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w.getContext() == card.getBaseContext()));
    }
}
