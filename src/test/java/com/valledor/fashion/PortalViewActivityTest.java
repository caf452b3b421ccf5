/*
 * Tests PortalViewActivity as the splash opens it for a subscriber. The setup stores a paid
 * status, a billing number, a PLMN and a country, and has the StandInServers lookup answer status
 * 0 for that number. It then launches the app and keeps the portal intent the splash starts. Every
 * test builds a fresh activity from that intent through open. The tests then check the signed URL
 * the WebView loads, the progress dialog that runs from page start to page finish, downloads
 * handed to DownloadManager and the back key going back within the WebView.
 */
package com.valledor.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.valledor.fashion.objects.PreferenceData;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PortalViewActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Intent portal;

    @Before
    public void openThePortalAsTheSplashDoesForASubscriber() throws Exception {
        StandIns.install();
        // These preferences make the splash treat the user as subscribed, so it looks the number
        // up instead of opening billing.
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", app, true);
        MobileArts_PreferenceData.setStringPref("BillingNumber", app, "34600000001");
        MobileArts_PreferenceData.setStringPref("key_plmn", app, "21407");
        MobileArts_PreferenceData.setStringPref("CountryCode", app, "es");
        StandInServers.setLookupStatus("34600000001", 0);
        AppFlow.launch();
        // AppFlow.started fails the setup if the splash never starts the portal within 20 s.
        portal = AppFlow.started(PortalViewActivity.class);
    }

    private WebView open() {
        // Each call builds a new activity, so preferences changed between calls are read again
        // when the URL is built.
        PortalViewActivity activity = Robolectric.buildActivity(PortalViewActivity.class, portal).setup().get();
        return activity.findViewById(R.id.webview_portal);
    }

    private static String md5(String text) throws Exception {
        // text.getBytes() uses the platform default charset, which is the same one the signature
        // is compared against here.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // BigInteger with signum 1 keeps the digest positive, and %032x pads with leading zeros; a
        // digest starting with byte 0x0a still gives 32 hex digits beginning "0a".
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void loadsTheSignedPortalUrl() throws Exception {
        Uri url = Uri.parse(shadowOf(open()).getLastLoadedUrl());
        assertEquals("content-portal.example", url.getHost());
        assertEquals(app.getString(R.string.serviceId), url.getQueryParameter("serviceid"));
        assertEquals("21407", url.getQueryParameter("plmn"));
        assertEquals("34600000001", url.getQueryParameter("phoneNumber"));
        assertEquals(MobileArts_PhoneDetails.getDeviceId(app), url.getQueryParameter("deviceId"));
        // The country is stored as "es" but is sent upper-cased.
        assertEquals("ES", url.getQueryParameter("country"));
        assertEquals(PreferenceData.getStringPref("language", app), url.getQueryParameter("langcode"));
        assertEquals(PreferenceData.getStringPref("session_id", app), url.getQueryParameter("sessionId"));
        assertEquals(app.getString(R.string.ClientKey), url.getQueryParameter("ClientKey"));
        // The signature is the MD5 of ClientGuid followed by the transaction id in the same URL,
        // so it can only be checked against that URL's own TransationID value.
        assertEquals(md5(app.getString(R.string.ClientGuid) + url.getQueryParameter("TransationID")),
                url.getQueryParameter("HashSignature"));
        assertEquals("true", url.getQueryParameter("premiumContent"));

        // premiumContent follows purchaseStatus as it stands when the activity is built; a second
        // activity sees the changed flag.
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", app, false);
        assertEquals("false", Uri.parse(shadowOf(open()).getLastLoadedUrl()).getQueryParameter("premiumContent"));
    }

    @Test
    public void showsProgressUntilTheFirstPageHasLoaded() throws Exception {
        WebView webView = open();
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The shadow WebView does not call the client itself, so the test fires onPageStarted and
        // onPageFinished by hand.
        client.onPageStarted(webView, url, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(webView, url);
        // The dialog may be dismissed by posted work, so the check polls rather than reading
        // isShowing once.
        assertTrue(StandIns.idleUntil(() -> !progress.isShowing()));
    }

    @Test
    public void handsDownloadsToTheDownloadManager() {
        WebView webView = open();
        shadowOf(webView).getDownloadListener().onDownloadStart("https://content-portal.example/files/lookbook.pdf",
                "Mozilla", "attachment; filename=lookbook.pdf", "application/pdf", 1024);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = null;
        // The request id is not known to the test, so ids are tried from 0 upward; the count of 1
        // above ensures the loop ends.
        for (long id = 0; request == null; id++) {
            request = shadowOf(dm).getRequest(id);
        }
        assertEquals("https://content-portal.example/files/lookbook.pdf", shadowOf(request).getUri().toString());
        // The title is taken from the filename in the Content-Disposition header.
        assertEquals("lookbook.pdf", shadowOf(request).getTitle().toString());
    }

    @Test
    public void backGoesBackInTheWebViewFirst() {
        WebView webView = open();
        PortalViewActivity activity = (PortalViewActivity) webView.getContext();
        // The client loads a clicked link in the same WebView instead of leaving the app.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://content-portal.example/look/2");
        assertEquals("https://content-portal.example/look/2", shadowOf(webView).getLastLoadedUrl());
        // The shadow keeps no history, so the test declares that a back step is possible.
        shadowOf(webView).setCanGoBack(true);
        // A consumed back key returns true, calls goBack exactly once and leaves the activity
        // running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
