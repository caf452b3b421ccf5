package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Sets the stand-ins of stubs/ going for the start and the tests, under Robolectric: the .example
 * servers (reset to their defaults) and the Play Store's billing service, bound for its intent.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void install() throws Exception {
        StandInNetwork.install();
        StandInServers.reset();
        PlayStoreBillingStandIn.setPaid(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreBillingStandIn.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreBillingStandIn(app));
    }

    /** Runs the main looper, with the app's background work going on, until done or 20 s. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
