/*
 * Tests the tracking started by the app's launch. The first start counts an install once and opens
 * the offers page. A saved APK campaign id sends a broadcast request instead, and a later referrer
 * is then ignored. An install referrer is forwarded as Google traffic, and an error dump carries
 * what it relates to. Each test resets the stored raw referrer and waits on recorded server
 * requests through the helper.
 */
package com.ma.trackingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.trackingsdk.broadcast.MA_CampaignTrackingReceiver;
import com.valledor.fashion.AppFlow;
import com.valledor.fashion.SplashScreenActivity;
import com.valledor.fashion.objects.Global;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MATrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.install();
        // rawReferrer is static, so it is cleared before each test to keep one test's referrer out
        // of the next.
        MA_CampaignTrackingReceiver.rawReferrer = null;
    }

    /**
     * Waits until the named API has been called at least once and returns its first request,
     * failing if none arrives.
     */
    private static StandInServers.Request the(String api) throws InterruptedException {
        assertTrue(StandIns.idleUntil(() -> !StandInServers.requests(api).isEmpty()));
        return StandInServers.requests(api).get(0);
    }

    @Test
    public void theFirstStartCountsTheInstallOnceAndOpensTheOffersPage() throws Exception {
        final List<String> events = new ArrayList<>();
        // Collects each tracking event message so the install event can be looked for.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("TRACKING_EVENT_MSG"));
            }
        }, new IntentFilter("Tracking_SDK_Events"));
        AppFlow.launch();
        // The offers page is opened as a view intent on that host, not as an activity of the app.
        Intent offers = AppFlow.started(intent -> intent.getData() != null
                && "offers.sdk-backend.example".equals(intent.getData().getHost()));
        assertEquals(Intent.ACTION_VIEW, offers.getAction());
        assertEquals("https", offers.getData().getScheme()); // it carries the client key
        assertEquals("1001", offers.getData().getQueryParameter("serviceId"));
        assertEquals("1", the("AddToInstalls.aspx").params.get("versioncode"));
        assertEquals("1001", the("AddToInstalls.aspx").params.get("serviceid"));
        assertTrue(the("AddToInstalls.aspx").secure);
        assertTrue(events.contains("install"));
        assertNull(shadowOf(app).getNextStartedService()); // no Play Services here: no push registration

        // A second launch must not count another install: once it reaches billing,
        // AddToInstalls.aspx still has just one request.
        AppFlow.launch();
        AppFlow.started(MobileArts_BillingActivity.class);
        assertEquals(1, StandInServers.requests("AddToInstalls.aspx").size());
    }

    @Test
    public void withAnApkCampaignTheInstallIsBroadcastInsteadOfTheOffersPage() throws Exception {
        // commit writes the campaign id synchronously, so it is in place before the launch reads
        // it.
        app.getSharedPreferences(MATracker.PREFS_SETTINGS, 0).edit().putString(MATracker.KEY_CAMPAIGNID, "77").commit();
        AppFlow.launch();
        StandInServers.Request broadcast = the("Broadcast.aspx");
        assertEquals("APKOffline", broadcast.params.get("TrafficSource"));
        // The stored id is sent in the referrer parameter as campaignid=77.
        assertEquals("campaignid=77", broadcast.params.get("referrer"));
        AppFlow.started(MobileArts_BillingActivity.class);
        assertTrue(StandInServers.requests("Broadcast.aspx").size() == 1);

        // A Play Store referrer arriving after an APK campaign must leave rawReferrer unset.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        AppFlow.idle();
        assertNull(MA_CampaignTrackingReceiver.rawReferrer);
    }

    @Test
    public void theInstallReferrerIsBroadcastAsTrafficFromGoogle() throws Exception {
        AppFlow.launch();
        // The referrer is sent only after the install request has gone out.
        the("AddToInstalls.aspx");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        StandInServers.Request broadcast = the("Broadcast.aspx");
        assertEquals("Google", broadcast.params.get("TrafficSource"));
        assertTrue(broadcast.secure);
        // The referrer string is passed on whole, with both utm pairs.
        assertEquals("utm_source=ads&utm_campaign=spring", broadcast.params.get("referrer"));
    }

    @Test
    public void anErrorIsDumpedWithWhatItRelatesTo() throws Exception {
        SplashScreenActivity splash = AppFlow.launch();
        // The dump goes through the tracker held in Global after the launch, with the splash
        // activity as its context.
        Global.maTracker.DumpRelatedTo("Payment", "timeout", splash);
        StandInServers.Request dump = the("mobibox/apis/dumperror-sdks");
        // Error dumps go to their own host, which is checked here together with the service id in
        // the source URL.
        assertEquals("trk.sdk-backend.example", dump.host);
        assertEquals("Payment", dump.params.get("RelatedTo"));
        assertEquals("timeout", dump.params.get("Value"));
        assertTrue(dump.params.get("SourceURL").contains("serviceid=1001"));
    }
}
