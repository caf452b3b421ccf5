/*
 * Robolectric tests drive the billing screen through the app's own flow: open() launches the
 * splash and lets it open the screen, and StandIns.install() runs before each test. The helpers
 * fill the input, press the action button, and read the latest alert's text. The tests check
 * theming, refusal when unserved or offline, number and code validation, SendPincode then verify,
 * the free link, MO and Play purchases, and both ways an SMS pincode reaches the screen. Server
 * calls are checked through StandInServers.requests, which returns the parameters each named
 * endpoint was sent.
 */
package com.ma.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.ma.paymentsdk.broadcast.MobileArts_MessageReceiver;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.valledor.fashion.AppFlow;
import com.valledor.fashion.PortalViewActivity;
import com.valledor.fashion.SplashScreenActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlayStoreBillingStandIn;
import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MobileArts_BillingActivityTest {
    /**
     * This number has 11 digits, which is inside the screen's accepted range of 6 to 15.
     */
    private static final String NUMBER = "34600000003";
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashScreenActivity splash;
    private ActivityController<MobileArts_BillingActivity> screen;
    private MobileArts_BillingActivity billing;

    @Before
    public void setUp() throws Exception {
        StandIns.install();
    }

    private void open() throws InterruptedException {
        splash = AppFlow.launch();
        // The controller is kept so a test can pause, stop and destroy the screen later.
        screen = AppFlow.openBilling(splash);
        billing = screen.get();
    }

    private TextView view(int id) {
        return billing.findViewById(id);
    }

    private void enterAndSubmit(String text) {
        view(R.id.billing_input).setText(text);
        view(R.id.billing_action).performClick();
    }

    private static String alert() {
        // The result is "" unless the latest dialog is showing and has a msg view, so idleUntil
        // can poll it until the expected text appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() && dialog.findViewById(R.id.msg) != null
                ? ((TextView) dialog.findViewById(R.id.msg)).getText().toString() : "";
    }

    private void toTheCodeStep() throws InterruptedException {
        open();
        enterAndSubmit(NUMBER);
        // SendPincode runs in the background, so the test waits for the code-step header instead
        // of asserting at once.
        assertTrue(StandIns.idleUntil(() -> view(R.id.billing_header).getText().toString().equals("Enter your code")));
    }

    @Test
    public void opensThemedWithTheServersTexts() throws Exception {
        open();
        assertEquals("Join Valledor Fashion", view(R.id.billing_header).getText().toString());
        assertEquals(Color.parseColor("#6A1B9A"), ((ColorDrawable) view(R.id.billing_header).getBackground()).getColor());
        assertEquals("Subscribe to service 1001.", view(R.id.billing_disclaimer).getText().toString());
        assertEquals("Your phone number", view(R.id.billing_input).getHint().toString());
        assertEquals("Subscribe", view(R.id.billing_action).getText().toString());
        assertEquals("ES", view(R.id.billing_country).getText().toString());
        assertEquals(View.GONE, view(R.id.billing_free_link).getVisibility());
        // The progress dialog must have been shown during the load and dismissed by the time the
        // screen is ready.
        assertTrue(!ShadowDialog.getShownDialogs().isEmpty() && !com.ma.paymentsdk.objects.MobileArts_Dialogs.progressDialog.isShowing());
        assertEquals("ES", StandInServers.requests("GetPaymentInfo.aspx").get(0).params.get("country"));
    }

    @Test
    public void offlineOrUnservedItOffersNoSubscription() throws Exception {
        // An unserved country produces empty payment details, so the disclaimer changes and the
        // action button is hidden.
        StandInServers.setUnserved("ES");
        open();
        assertEquals("Full version is not available in your country.", view(R.id.billing_disclaimer).getText().toString());
        assertEquals(View.GONE, view(R.id.billing_action).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without active network info the online check fails, so a new screen built from the same
        // intent finishes inside onCreate.
        shadowOf(cm).setActiveNetworkInfo(null);
        MobileArts_BillingActivity offline = Robolectric.buildActivity(MobileArts_BillingActivity.class,
                billing.getIntent()).setup().get();
        assertEquals("No internet connection. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void anEmptyOrMalformedNumberIsRefused() throws Exception {
        open();
        enterAndSubmit("");
        assertEquals("Please enter phone number", alert());
        enterAndSubmit("34-600");
        assertEquals("Enter valid phone number", alert());
        // Neither refused number may reach the server.
        assertTrue(StandInServers.requests("PaymentActions.aspx").isEmpty());
    }

    @Test
    public void sendPincodeLeadsToTheCodeStepAndAWrongCodeIsRefused() throws Exception {
        toTheCodeStep();
        StandInServers.Request sent = StandInServers.requests("PaymentActions.aspx").get(0);
        assertEquals("SendPincode", sent.params.get("action"));
        assertEquals(NUMBER, sent.params.get("msisdn"));
        assertEquals(NUMBER, MobileArts_PreferenceData.getStringPref("BillingNumber", app));
        assertTrue(MobileArts_PreferenceData.getBooleanPref("isWaitingForPincode", app));
        assertEquals("Code", view(R.id.billing_input).getHint().toString());
        assertEquals("Verify", view(R.id.billing_action).getText().toString());

        enterAndSubmit("");
        assertEquals("Please Enter Code", alert());
        // This always picks a wrong code: 2222 when the right one is 1111, and 1111 otherwise.
        enterAndSubmit(StandInServers.pincodeFor(NUMBER).equals("1111") ? "2222" : "1111");
        assertTrue(StandIns.idleUntil(() -> alert().equals("Wrong code")));
        assertTrue(!billing.isFinishing());
    }

    @Test
    public void theRightCodeOfAPaidSubscriptionReturnsOkAndTheSplashOpensThePortal() throws Exception {
        toTheCodeStep();
        StandInServers.setPaid(true);
        enterAndSubmit(StandInServers.pincodeFor(NUMBER));
        assertTrue(StandIns.idleUntil(() -> billing.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());
        assertTrue(!MobileArts_PreferenceData.getBooleanPref("isWaitingForPincode", app));
        // The screen's result is handed to the splash to check that the splash then starts the
        // portal.
        shadowOf(splash).receiveResult(billing.getIntent(), Activity.RESULT_OK, null);
        AppFlow.started(PortalViewActivity.class);
    }

    @Test
    public void theFreeLinkReturnsOkWithoutAPurchaseAndTheSplashOpensThePortal() throws Exception {
        StandInServers.setFreeLink(true);
        open();
        view(R.id.billing_free_link).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());
        assertTrue(billing.isFinishing());
        shadowOf(splash).receiveResult(billing.getIntent(), Activity.RESULT_OK, null);
        AppFlow.started(PortalViewActivity.class);
        // The limited-version event is sent asynchronously, so the test waits for the request to
        // be recorded.
        assertTrue(StandIns.idleUntil(() -> !StandInServers.requests("SendEvent.aspx").isEmpty()));
        assertEquals("Limited_version_click", StandInServers.requests("SendEvent.aspx").get(0).params.get("Event"));
    }

    @Test
    public void moSendsTheKeywordBySms() throws Exception {
        StandInServers.setBillingMode("MO");
        // With the permission granted beforehand, subscribe sends the SMS directly without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        open();
        view(R.id.billing_action).performClick();
        assertEquals("1234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("FASHION", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("Enter your code", view(R.id.billing_header).getText().toString());
    }

    @Test
    public void inGoogleWalletModeAPlayStorePurchaseSubscribes() throws Exception {
        StandInServers.setBillingMode("GoogleWallet");
        open();
        view(R.id.billing_action).performClick();
        // The first purchase attempt, before any paid item is set, must end with the
        // failed-subscription alert.
        assertTrue(StandIns.idleUntil(() -> alert().equals("The subscription failed.")));

        PlayStoreBillingStandIn.setPaid("fashion_weekly");
        view(R.id.billing_action).performClick();
        assertTrue(StandIns.idleUntil(() -> shadowOf(billing).peekNextStartedActivityForResult() != null));
        Intent request = shadowOf(billing).getNextStartedActivityForResult().intent;
        // The Play reply is delivered by hand with RESPONSE_CODE 0, the only value
        // onActivityResult accepts as success.
        shadowOf(billing).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertTrue(StandIns.idleUntil(() -> billing.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());
        assertTrue(MobileArts_PreferenceData.getBooleanPref("purchaseStatus", app));
        assertEquals("sub", StandInServers.requests("GoogleWalletCallBack.aspx").get(0).params.get("status"));
    }

    /** An SMS-DELIVER PDU from a short code, its text in the GSM 7-bit alphabet. */
    private static byte[] smsFrom(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // This is the sender's length in digits, not in bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd last
        // digit is padded with 0x0F; for example, "1234" gives 0x21 0x43, and "123" gives 0x21
        // 0xF3.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00});
        // The length counts characters, not bytes, because each character takes 7 bits.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            // Each character's low 7 bits are OR'd in at the current bit offset, and every full
            // byte is written out; after 8 characters, 56 bits make exactly 7 bytes and nothing is
            // left over.
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
            }
        }
        // This writes the last, partly filled byte when the bit count is not a multiple of 8.
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }

    private String receiveTheSms() {
        // The pincode comes from StandInServers, so the SMS carries the code the server will
        // accept.
        String code = StandInServers.pincodeFor(NUMBER);
        app.sendBroadcast(new Intent(MobileArts_MessageReceiver.SMS_RECEIVED)
                .putExtra("pdus", new Object[] {smsFrom("1234", "Your code is " + code)}).putExtra("format", "3gpp"));
        return code;
    }

    @Test
    public void theSmsReceiverOpensTheScreenWithThePincodeWhenItIsClosed() throws Exception {
        toTheCodeStep();
        // Destroying the screen first clears instance, so the receiver has to start a new screen
        // with the "smsBroadcast" extra.
        screen.pause().stop().destroy();
        String code = receiveTheSms();
        Intent reopen = AppFlow.started(MobileArts_BillingActivity.class);
        assertEquals(code, reopen.getStringExtra("smsBroadcast"));
        billing = Robolectric.buildActivity(MobileArts_BillingActivity.class, reopen).setup().get();
        // The reopened screen applies the code only after its first load, so the test waits for
        // the input to show it.
        assertTrue(StandIns.idleUntil(() -> view(R.id.billing_input).getText().toString().equals(code)));
        assertEquals("Enter your code", view(R.id.billing_header).getText().toString());
    }

    @Test
    public void theSmsReceiverHandsThePincodeToTheOpenScreen() throws Exception {
        toTheCodeStep();
        String code = receiveTheSms();
        assertTrue(StandIns.idleUntil(() -> view(R.id.billing_input).getText().toString().equals(code)));
        // The receiver sends the full message text to ParsePincode with type "pincode", and the
        // test checks both parameters.
        StandInServers.Request parse = StandInServers.requests("ParsePincode").get(0);
        assertEquals("pincode", parse.params.get("type"));
        assertEquals("Your code is " + code, parse.params.get("message"));
    }
}
