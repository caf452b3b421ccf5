/*
 * Tests the MobileArts_Dialogs helpers against a billing activity opened through the app's launch,
 * which loads the saved theme and the unsubscribe text. It covers the plain alert built from an
 * HTML string and the themed alert built from styled text. It also covers the unsubscribe dialog,
 * which shows stored HTML, loads a server page for a service and language, or shows an offline
 * message when there is no active network.
 */
package com.ma.paymentsdk.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.R;
import com.valledor.fashion.AppFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MobileArts_DialogsTest {
    private MobileArts_BillingActivity billing;

    /**
     * Opening billing through the launch loads the settings that the dialogs later read, such as
     * the colours and the unsubscribe text.
     */
    @Before
    public void loadTheSettingsAsTheSubscriptionScreenDoes() throws Exception {
        StandIns.install();
        billing = AppFlow.openBilling(AppFlow.launch()).get();
    }

    /**
     * Assumes the view's background is a ColorDrawable; any other drawable throws a
     * ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static WebView unsubPage() {
        // Reads the unsubscribe web view from whichever dialog was shown last, so each call sees
        // the newest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.webview_unusb);
    }

    @Test
    public void theAlertFromHtmlShowsItsTextWithOk() {
        MobileArts_Dialogs.showAlertDialog(billing, "Code <b>sent</b>");
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The b tag becomes styling, leaving only the plain words in the message.
        assertEquals("Code sent", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void theAlertTakesTheSavedThemesColours() {
        MobileArts_Dialogs.showAlertDialog(billing, Html.fromHtml("Hello <b>there</b>"));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.layout_main);
        TextView msg = dialog.findViewById(R.id.msg);
        assertEquals("Hello there", msg.getText().toString());
        // The text, panel and button colours come from the theme saved while billing opened.
        assertEquals(Color.parseColor("#212121"), msg.getCurrentTextColor());
        assertEquals(Color.parseColor("#FAFAFA"), background(dialog));
        assertEquals(Color.parseColor("#6A1B9A"), background(dialog.findViewById(R.id.btn)));
        dialog.findViewById(R.id.btn).performClick();
        // Clicking the custom button must dismiss the dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theUnsubscribeDialogsShowTheStoredTextOrTheServersPage() {
        MobileArts_Dialogs.showUnsubDialog(billing);
        // The stored text is loaded as data with a base URL, not fetched from a URL.
        assertEquals("<p>Send STOP to 1234, or dial #123# at 0% cost, to unsubscribe.</p>",
                shadowOf(unsubPage()).getLastLoadDataWithBaseURL().data);

        MobileArts_Dialogs.showUnsubDialogFromAPI(billing, "1001", "en");
        String url = shadowOf(unsubPage()).getLastLoadedUrl();
        // Only the start of the query is fixed, with the country ES, the given language and the
        // service id, so parameters after it are not checked.
        assertTrue(url, url.startsWith(MobileArts_Constants.UNSUBWAY_VIEWER_URL + "country=ES&langcode=en&serviceid=1001"));

        ConnectivityManager cm = (ConnectivityManager) billing.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the same call load the offline text as data instead of
        // a URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        MobileArts_Dialogs.showUnsubDialogFromAPI(billing, "1001", "en");
        assertEquals("No internet connection. Please try again later.", shadowOf(unsubPage()).getLastLoadData().data);
    }
}
