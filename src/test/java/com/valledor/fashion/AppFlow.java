/*
 * Helpers that let the tests walk the app the way a phone would. launch builds
 * SplashScreenActivity from a launcher intent. started then polls the application's queue of
 * started activities, running the main looper between polls, until an intent that matches turns
 * up. openBilling combines started with building MobileArts_BillingActivity and waiting for it to
 * load. idle drains the main looper once without waiting for background threads.
 */
package com.valledor.fashion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ma.paymentsdk.MobileArts_BillingActivity;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** The app's own path for the tests: the launcher intent, the activities it starts, the screens. */
public final class AppFlow {

    private AppFlow() {
    }

    public static SplashScreenActivity launch() {
        // The intent carries ACTION_MAIN and the launcher category like a home-screen tap, but
        // names SplashScreenActivity explicitly, so no manifest lookup is needed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }

    /** Waits for the app to start an activity that matches; others started meanwhile are passed over. */
    public static Intent started(Predicate<Intent> match) throws InterruptedException {
        // The lambda cannot assign a local variable, so the matching intent is handed out through
        // a one-element array.
        final Intent[] found = new Intent[1];
        assertTrue(StandIns.idleUntil(() -> {
            Intent next;
            // Every intent taken from the queue is consumed, so intents that do not match are lost
            // to later calls on the same test.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            // When the queue is empty without a match, idleUntil runs the looper again; after 20 s
            // assertTrue fails the test.
            return false;
        }));
        return found[0];
    }

    public static Intent started(Class<? extends Activity> activity) throws InterruptedException {
        // Matches on the component's class name only, so implicit intents with no component never
        // match.
        return started(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()));
    }

    /** The subscription screen as the splash opens it, once it has loaded. */
    public static ActivityController<MobileArts_BillingActivity> openBilling(SplashScreenActivity splash)
            throws InterruptedException {
        // The screen is built from the intent the splash really started, so it gets the same
        // extras.
        Intent intent = started(MobileArts_BillingActivity.class);
        ActivityController<MobileArts_BillingActivity> screen =
                Robolectric.buildActivity(MobileArts_BillingActivity.class, intent).setup();
        MobileArts_BillingActivity billing = screen.get();
        TextView header = billing.findViewById(com.ma.paymentsdk.R.id.billing_header);
        // The screen counts as loaded once the header has any text, or once the activity is
        // finishing and the header will never fill.
        assertTrue(StandIns.idleUntil(() -> header.getText().length() > 0 || billing.isFinishing()));
        return screen;
    }

    /**
     * Unlike idleUntil, this runs the looper's queued tasks once and does not wait for background
     * threads or a condition.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
