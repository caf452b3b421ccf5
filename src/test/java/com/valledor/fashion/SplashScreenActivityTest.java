/*
 * Follows SplashScreenActivity from launch to the screen it chooses, with the StandInServers
 * answers set per test. Being offline ends in a toast and the splash closing. A forced update
 * leads to a dialog whose update button opens the store page. A user who is not subscribed is sent
 * to the billing screen for a result. A subscriber is looked up and sent on by the status
 * returned. The billing result is then handed back through the Robolectric shadow, and the tests
 * check that it ends in the portal or in a failure dialog.
 */
package com.valledor.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.BroadcastEvents;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.trackingsdk.MATracker;
import com.valledor.fashion.objects.PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.install();
    }

    /**
     * android.R.id.message is the message view inside the platform AlertDialog layout.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and it must be a showing support AlertDialog
        // with exactly this message.
        return dialog instanceof AlertDialog && dialog.isShowing() && message(dialog).equals(text);
    }

    @Test
    public void offlineShowsTheToastAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports that the device is
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = AppFlow.launch();
        assertEquals(app.getString(R.string.no_internet_connexion), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForcedUpdateAsksForTheUpdateAndUpdateOpensTheStorePage() throws Exception {
        // The version answer for this service id is marked forced, which makes the splash ask for
        // an update before doing anything else.
        StandInServers.setVersion(app.getString(R.string.serviceId), 2, true);
        SplashScreenActivity splash = AppFlow.launch();
        assertTrue(StandIns.idleUntil(() -> dialogSays("App needs latest update.")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Other intents queued meanwhile are skipped; only the one with a market scheme counts as
        // the store page.
        Intent store = AppFlow.started(intent -> intent.getData() != null && intent.getData().getScheme().equals("market"));
        assertEquals("market://details?id=com.valledor.fashion", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notSubscribedOpensTheSubscriptionScreenForAResultAndForwardsItsEvents() throws Exception {
        StandInServers.setVersion(app.getString(R.string.serviceId), 2, false);
        SplashScreenActivity splash = AppFlow.launch();
        // The splash has already set up the billing singleton when launch returns, using the app's
        // session id, the default locale and the ClientGuid, and the tracker shares that session
        // id.
        MobileArts_Billing billing = MobileArts_Billing.getInstance(app);
        assertEquals(PreferenceData.getStringPref("session_id", app), billing.getSessionId());
        assertEquals(java.util.Locale.getDefault().toString(), billing.getLanguage());
        assertEquals(app.getString(R.string.ClientGuid), billing.getCLIENT_GUID());
        assertEquals(billing.getSessionId(), MATracker.sessionId);
        ShadowActivity shadow = shadowOf(splash);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The queue is drained until an intent with a component appears; intents without one are
        // passed over.
        assertTrue(StandIns.idleUntil(() -> {
            started[0] = shadow.getNextStartedActivityForResult();
            return started[0] != null && started[0].intent.getComponent() != null;
        }));
        assertEquals(MobileArts_BillingActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals("InsideApp", started[0].intent.getStringExtra("FromWhere"));
        // startActivity passes a request code of -1, so a code of 0 or above shows the billing
        // screen was started for a result.
        assertTrue(started[0].requestCode >= 0);

        // An MT_ERROR broadcast must reach the tracker as a CPA-MT-ERROR event sent over https,
        // with the broadcast text as its value.
        BroadcastEvents.sendMT_ERROR(splash, "no credit");
        assertTrue(StandIns.idleUntil(() -> !StandInServers.requests("SendEvent.aspx").isEmpty()));
        StandInServers.Request event = StandInServers.requests("SendEvent.aspx").get(0);
        assertEquals("CPA-MT-ERROR", event.params.get("Event"));
        assertTrue(event.secure);
        assertEquals("no credit", event.params.get("value"));
    }

    /**
     * Marks the user as a subscriber and sets the lookup status returned for that number; the
     * status then decides where the launched splash goes.
     */
    private SplashScreenActivity subscribedWithLookupStatus(int status) {
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", app, true);
        MobileArts_PreferenceData.setStringPref("BillingNumber", app, "34600000001");
        StandInServers.setLookupStatus("34600000001", status);
        return AppFlow.launch();
    }

    @Test
    public void aSubscriberIsLookedUpAndSentOnByTheStatus() throws Exception {
        // Status 3 sends the user to billing and clears purchaseStatus, status 1 shows the
        // recharge dialog, and status 0 opens the portal and closes the splash.
        subscribedWithLookupStatus(3);
        AppFlow.started(MobileArts_BillingActivity.class);
        assertEquals("34600000001", StandInServers.requests("LookUP.aspx").get(0).params.get("MSISDN"));
        assertEquals(false, MobileArts_PreferenceData.getBooleanPref("purchaseStatus", app));

        subscribedWithLookupStatus(1);
        assertTrue(StandIns.idleUntil(() -> dialogSays(app.getString(R.string.recharge_phone))));

        SplashScreenActivity splash = subscribedWithLookupStatus(0);
        AppFlow.started(PortalViewActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * The preferences are written after billing has started, so the launch itself still sees a
     * user who is not subscribed; the result handler then reads the new values. The main looper is
     * drained afterwards so the splash can act on the result.
     */
    private SplashScreenActivity billingAnswers(int resultCode, boolean paid, boolean freeLink) throws Exception {
        SplashScreenActivity splash = AppFlow.launch();
        Intent billing = AppFlow.started(MobileArts_BillingActivity.class);
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", app, paid);
        MobileArts_PreferenceData.setBooleanPref("isfreelink", app, freeLink);
        shadowOf(splash).receiveResult(billing, resultCode, null);
        AppFlow.idle();
        return splash;
    }

    @Test
    public void theSubscriptionResultOpensThePortalOrSaysItFailed() throws Exception {
        // A paid result and an unpaid free-link result both go to the portal; a cancelled result
        // with neither flag gives the failure dialog.
        billingAnswers(Activity.RESULT_OK, true, false);
        AppFlow.started(PortalViewActivity.class);

        billingAnswers(Activity.RESULT_OK, false, true);
        AppFlow.started(PortalViewActivity.class);

        SplashScreenActivity splash = billingAnswers(Activity.RESULT_CANCELED, false, false);
        assertTrue(dialogSays("Subscription unsuccessful"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(splash.isFinishing());
        Intent next;
        // Drains everything the splash started and checks that none of it was the portal.
        while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(PortalViewActivity.class.getName()));
        }
    }
}
