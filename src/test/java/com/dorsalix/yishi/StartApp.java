/*
 * Drives the app from its launcher activity through every screen it opens by itself, then renders
 * the last one into a PNG and lists its visible texts. The qualifiers fix a 360 by 640 dp screen
 * at xhdpi, so the capture is 720 by 1280 pixels; native graphics mode makes the drawing produce
 * real pixels.
 */
package com.dorsalix.yishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): `mvn -B test -Dtest=StartApp`. With the stand-in backend up, Robolectric creates
 * MyApplication from the manifest and launches the launcher activity, follows the screens the app opens,
 * then writes a screenshot of the last one to target/screenshots/start.png and prints its visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Each pass waits up to ten seconds for the current screen to start another;
        // startNextActivity then returns null when none was asked for, which ends the loop with
        // shown on the last screen.
        for (Activity next = shown; next != null; next = startNextActivity()) {
            shown = next;
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        }
        View decor = shown.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size is the configured screen in
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot.dir system property can redirect the output folder, and mkdirs creates it
        // when absent.
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + ", screenshot " + png);
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView falls back to its hint; String.valueOf turns a missing hint into
            // "null", which the next check drops along with empty text.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !"null".equals(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
