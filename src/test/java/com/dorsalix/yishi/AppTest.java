package com.dorsalix.yishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.dorsalix.yishi.base.AppDataCache;

import stub.backend.Backend;
import stub.backend.Store;

/** Starts the stand-in backend once per JVM and lets the app's OkHttp answers reach the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** What ended a thread of the app's during this test: on Android each would have ended the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    // not @BeforeClass: the server's TLS must come from the provider Robolectric installs for each test
    @Before
    public void startBackend() {
        Backend.start();
        // Cleared before the handler is installed, so an earlier test's crashes cannot fail this
        // one.
        crashes.clear();
        // A background crash is recorded instead of ending the run, and settle fails the test with
        // it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    /**
     * A test's late answers would land in the next one: they are let in first. Then Glide lets go of this
     * test's application; each test has its own.
     */
    @After
    public void settle() {
        // Waits at most ten seconds, and a timeout does not fail the test here.
        waitUntil(Backend::quiet);
        Backend.mend();
        Glide.tearDown();
        if (!crashes.isEmpty()) {
            // Only the first crash is attached as the cause.
            throw new AssertionError("the app crashed on a background thread", crashes.get(0));
        }
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier done) {
        // The looper idles at least once, even when done already holds. The 20 ms sleeps let
        // network threads post their answers.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt restores the flag and returns early without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the activity the app last asked for, as Android would, or returns null when it asked for none. */
    protected static Activity startNextActivity() {
        // Consumes the recorded intent. One without a component counts as none.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume, as a real launch does.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drags the content of a refresh layout through the heights ys, as a finger does: upwards at the
     * end of a list, downwards at its top.
     */
    protected static void pull(View layout, int... ys) {
        long t = SystemClock.uptimeMillis();
        // ys must hold at least one value, giving ys.length + 1 events 50 ms apart at x 50.
        // pull(v, 100, 400) gives DOWN at 100, MOVE at 400 and UP at 400.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 50, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    /** Registers the user with the backend and keeps the session as LoginActivity does after logging in. */
    protected static void logIn(String phone) {
        Store store = Backend.store();
        // The user must exist before login returns a session.
        store.addUser(phone, "123456");
        AppDataCache.getInstance().setSessionId(store.login(phone));
        AppDataCache.getInstance().putString("phone", phone);
        AppDataCache.getInstance().putString("appuser_id", store.user(phone).get("appuser_id"));
    }
}
