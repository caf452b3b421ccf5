/*
 * Tests how MobileArts_Billing, ThemeNew and SDKTexts read server JSON. The first test feeds a
 * settings block and then a payment-details block, and reads values back through static getters
 * keyed on the context and through a fresh getInstance. This shows that the values outlive the
 * parsed objects, and that later payment details replace the earlier number and billing mode while
 * the country stays. The other two tests parse themes and texts from partial or malformed JSON and
 * check which fields fall back to an empty string, null, false or a default text.
 */
package com.ma.paymentsdk.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ma.paymentsdk.sdktextobjects.SDKTexts;
import com.ma.paymentsdk.themeobjects.ThemeNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileArts_BillingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAndPaymentDetailsAreSavedForTheStatusGetters() throws Exception {
        MobileArts_Billing billing = MobileArts_Billing.getInstance(app);
        MobileArts_Billing.setmBillingInfoFromSettingsJson(new JSONObject("{\"Settings\":{\"UserCountryCode\":\"FR\","
                + "\"Unsubway\":\"Send STOP\",\"IDSDKVendor\":\"2\"},\"CorrectedNumber\":\"33600000001\","
                + "\"ThemeNew\":{\"FreeLink\":{\"Show\":true,\"Text\":\"Free\"}},\"SDKTexts\":{\"Welcome\":\"Bienvenue\"}}"), app);
        assertEquals("FR", MobileArts_Billing.getCountryCode(app));
        assertEquals("2", MobileArts_Billing.getSDKVendor(app));
        assertEquals("Send STOP", MobileArts_Billing.getUnsubway(app).toString());
        assertEquals("33600000001", MobileArts_Billing.getCorrectedPhoneNumber(app));
        // The settings give no billing mode, so DCB is what the getter returns before any payment
        // details are read.
        assertEquals("DCB", MobileArts_Billing.getBillingMode(app));
        assertTrue(MobileArts_Billing.getIsFreelink(app));
        assertEquals("Bienvenue", billing.getSdkTexts().getmWelcome());

        MobileArts_Billing details = MobileArts_Billing.getPaymentDetailsFromJson(app, new JSONObject("{\"PaymentDetails\":"
                + "[{\"PLMN\":\"20801\",\"Mobile\":\"33600000002\",\"BillingMode\":\"MO\",\"Keyword\":\"GO\","
                + "\"PINCODE_SenderID\":\"3030\",\"AutoPinCodeDetection\":true}]}"));
        // The getters now reflect the first PaymentDetails entry: the number moves from
        // 33600000001 to 33600000002 and the mode from DCB to MO, while FR from the settings is
        // kept.
        assertEquals("20801", MobileArts_Billing.getCorrectedPLMN(app));
        assertEquals("33600000002", MobileArts_Billing.getCorrectedPhoneNumber(app));
        assertEquals("MO", MobileArts_Billing.getBillingMode(app));
        assertEquals("FR", MobileArts_Billing.getCountryCode(app));
        assertEquals("3030", details.getPINCODE_SenderID());
        // A fresh getInstance still reads the keyword and the detection flag, so they were saved
        // beyond the returned details object; verification is absent from the JSON and reads
        // false.
        MobileArts_Billing reloaded = MobileArts_Billing.getInstance(app);
        assertEquals("GO", reloaded.getSMSPrefix());
        assertTrue(reloaded.isAutoPincodeDetection());
        assertFalse(reloaded.isAutoPincodeVerification());
        assertFalse(MobileArts_Billing.getBillingStatus(app));
        // Null JSON yields null details rather than an exception.
        assertNull(MobileArts_Billing.getPaymentDetailsFromJson(app, null));
    }

    @Test
    public void theThemeKeepsWhatItReadBeforeABadBlock() throws Exception {
        ThemeNew empty = new ThemeNew().getThemeFromJson(new JSONObject());
        assertEquals("", empty.getmFontFamily());
        assertNull(empty.getmThemeBackground());
        // The empty Background block still yields an object with an empty colour, but the string
        // Panel ends the reading, so Button after it stays null even though it is a valid empty
        // object.
        ThemeNew cut = new ThemeNew().getThemeFromJson(new JSONObject("{\"Background\":{},\"Panel\":\"bad\",\"Button\":{}}"));
        assertEquals("", cut.getmThemeBackground().getmColor());
        assertNull(cut.getmButton());

        // In this theme a missing Image, Text or FontColor reads as an empty string and a missing
        // Show reads false. After the non-boolean Show, AskCodeAgain's Text stays null. The string
        // PrivacyPolicies gives null but does not stop TermsAndConditions after it from being
        // read.
        ThemeNew theme = new ThemeNew().getThemeFromJson(new JSONObject("{\"Background\":{\"Color\":\"#111111\"},"
                + "\"Header\":{\"OTP\":{\"Text\":\"Join\"},\"VCODE\":{}},"
                + "\"FreeLink\":{\"Text\":\"Free\"},\"AskCodeAgain\":{\"Show\":\"sometimes\",\"Text\":\"Again\"},"
                + "\"PrivacyPolicies\":\"bad\",\"TermsAndConditions\":{\"Show\":true}}"));
        assertEquals("#111111", theme.getmThemeBackground().getmColor());
        assertEquals("", theme.getmThemeBackground().getmImage());
        assertEquals("Join", theme.getmHeader().getmOTP().getmText());
        assertEquals("", theme.getmHeader().getmVcode().getmText());
        assertFalse(theme.getmFreeLink().ismShow());
        assertEquals("", theme.getmFreeLink().getmFontColor());
        assertFalse(theme.getmAskCodeAgain().ismShow());
        assertNull(theme.getmAskCodeAgain().getmText());
        assertNull(theme.getmPrivacyPolicy());
        assertTrue(theme.getmTermsAndConditions().ismShow());
    }

    @Test
    public void missingTextsTakeTheirDefaults() throws Exception {
        // Only FailedSub is given, so Welcome and MissingPincode fall back to their default
        // English texts.
        SDKTexts texts = new SDKTexts().getSDKTextFromJson(new JSONObject("{\"FailedSub\":\"Echec\"}"));
        assertEquals("Echec", texts.getmFailedSub());
        assertEquals("Welcome", texts.getmWelcome());
        assertEquals("Please Enter Code", texts.getmMissingPincode());
        // With null JSON no defaults are applied and Welcome stays null.
        assertNull(new SDKTexts().getSDKTextFromJson(null).getmWelcome());
    }
}
