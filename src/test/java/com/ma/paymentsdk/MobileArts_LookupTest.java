/*
 * Checks the subscriber lookup run from the splash screen. Each test sets the purchase flag, calls
 * LookUpSubscriber for one number and service, and then waits on the looper until the upgrade
 * alert appears. The first test checks the lookup status, the number sent to LookUP.aspx, the
 * cleared purchase flag and the billing screen the alert opens. The second switches the saved Mode
 * to GoogleWallet and checks the status reported to GoogleWalletCallBack.aspx before and after a
 * product is marked paid.
 */
package com.ma.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.valledor.fashion.AppFlow;
import com.valledor.fashion.PortalViewActivity;
import com.valledor.fashion.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PlayStoreBillingStandIn;
import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MobileArts_LookupTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SplashScreenActivity splash;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        splash = AppFlow.launch();
        // Expects the launch to start the billing activity before any lookup in the test is made.
        AppFlow.started(MobileArts_BillingActivity.class);
    }

    /**
     * Sets purchaseStatus to true before each lookup, so a false value afterwards can only come
     * from the lookup itself.
     */
    private void lookUp() {
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", app, true);
        new MobileArts_Lookup().LookUpSubscriber(splash, "34600000002", "1001", "en", true);
    }

    /**
     * Scans every dialog shown so far and returns the first AlertDialog that is still showing and
     * whose message equals the lookup_subscribe text, or null, so that callers can poll it until
     * the lookup's answer arrives.
     */
    private static AlertDialog upgradeDialog(Context context) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message))
                    .getText().toString().equals(context.getString(R.string.lookup_subscribe))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void anUnsubscribedNumberClearsThePurchaseAndOffersTheUpgrade() throws Exception {
        lookUp();
        // The result of idleUntil is asserted, so a lookup that never shows the alert fails here
        // rather than at a later null dereference.
        assertTrue(StandIns.idleUntil(() -> upgradeDialog(app) != null));
        assertEquals(3, MobileArts_Lookup.lookUpStatus);
        assertEquals("34600000002", StandInServers.requests("LookUP.aspx").get(0).params.get("MSISDN"));
        assertFalse(MobileArts_PreferenceData.getBooleanPref("purchaseStatus", app));
        // Pressing the positive button must start the billing activity with FromWhere set to
        // InsideApp.
        upgradeDialog(app).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("InsideApp", AppFlow.started(MobileArts_BillingActivity.class).getStringExtra("FromWhere"));
    }

    @Test
    public void inGoogleWalletModeThePlayStoreAnswers() throws Exception {
        MobileArts_PreferenceData.setStringPref("Mode", app, "GoogleWallet");
        lookUp();
        // Both conditions are awaited because the callback request may arrive after the alert.
        assertTrue(StandIns.idleUntil(() -> upgradeDialog(app) != null
                && !StandInServers.requests("GoogleWalletCallBack.aspx").isEmpty()));
        assertEquals("unsub", StandInServers.requests("GoogleWalletCallBack.aspx").get(0).params.get("status"));

        // Once fashion_weekly is paid, a second lookup must go on to the portal view and report
        // sub, so the callback list then holds the first report at index 0 and this one at index
        // 1.
        PlayStoreBillingStandIn.setPaid("fashion_weekly");
        lookUp();
        AppFlow.started(PortalViewActivity.class);
        assertEquals("sub", StandInServers.requests("GoogleWalletCallBack.aspx").get(1).params.get("status"));
    }
}
