/*
 * Checks that the manifest's launcher entry is MainActivity and that, for a user who has not
 * logged in, MainActivity goes on to open LoginActivity.
 */
package com.dorsalix.yishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends AppTest {

    @Test
    public void newUserLandsOnLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Idles the main looper for up to ten seconds until MainActivity has asked for its next
        // screen, which may only follow a backend answer.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(startNextActivity() instanceof LoginActivity);
    }
}
