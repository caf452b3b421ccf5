/*
 * Holds the payment SDK's user-facing messages and fills them from a JSON object, using built-in
 * English text for any key the object lacks. getSDKTextFromJson looks up each message under its
 * key from SDKTextConstants and writes it into a new instance. The getter and setter pairs then
 * give callers that result. Strings are stored as received, so a key that is present with an empty
 * value stays empty and does not take the default.
 */
package com.ma.paymentsdk.sdktextobjects;

import org.json.JSONObject;

public class SDKTexts {
    /**
     * Each message is held as received, with no trimming or checking. On a plain new SDKTexts,
     * every message stays null until a setter or the parser writes it.
     */
    private String mWelcome;
    private String mSelectCountry;
    private String mPleaseWait;
    private String mAlreadySub;
    private String mFailedSub;
    private String mServerConnectionError;
    private String mInternetConnectionError;
    private String mSendSMSPermission;
    private String mFullVersionNotAllowed;
    private String mMissingMSISDN;
    private String mInvalidMSISDN;
    private String mMissingPincode;
    private String mOK;
    private String mCancel;


    public String getmOK() {
        return mOK;
    }

    public void setmOK(String mOK) {
        this.mOK = mOK;
    }

    public String getmCancel() {
        return mCancel;
    }

    public void setmCancel(String mCancel) {
        this.mCancel = mCancel;
    }

    public String getmMissingPincode() {
        return mMissingPincode;
    }

    public void setmMissingPincode(String mMissingPincode) {
        this.mMissingPincode = mMissingPincode;
    }

    public String getmMissingMSISDN() {
        return mMissingMSISDN;
    }

    public void setmMissingMSISDN(String mMissingMSISDN) {
        this.mMissingMSISDN = mMissingMSISDN;
    }

    public String getmInvalidMSISDN() {
        return mInvalidMSISDN;
    }

    public void setmInvalidMSISDN(String mInvalidMSISDN) {
        this.mInvalidMSISDN = mInvalidMSISDN;
    }

    public String getmWelcome() {
        return mWelcome;
    }

    public void setmWelcome(String mWelcome) {
        this.mWelcome = mWelcome;
    }

    public String getmPleaseWait() {
        return mPleaseWait;
    }

    public void setmPleaseWait(String mPleaseWait) {
        this.mPleaseWait = mPleaseWait;
    }

    public String getmSelectCountry() {
        return mSelectCountry;
    }

    public void setmSelectCountry(String mSelectCountry) {
        this.mSelectCountry = mSelectCountry;
    }

    public String getmAlreadySub() {
        return mAlreadySub;
    }

    public void setmAlreadySub(String mAlreadySub) {
        this.mAlreadySub = mAlreadySub;
    }

    public String getmFailedSub() {
        return mFailedSub;
    }

    public void setmFailedSub(String mFailedSub) {
        this.mFailedSub = mFailedSub;
    }

    public String getmServerConnectionError() {
        return mServerConnectionError;
    }

    public void setmServerConnectionError(String mServerConnectionError) {
        this.mServerConnectionError = mServerConnectionError;
    }

    public String getmInternetConnectionError() {
        return mInternetConnectionError;
    }

    public void setmInternetConnectionError(String mInternetConnectionError) {
        this.mInternetConnectionError = mInternetConnectionError;
    }

    public String getmSendSMSPermission() {
        return mSendSMSPermission;
    }

    public void setmSendSMSPermission(String mSendSMSPermission) {
        this.mSendSMSPermission = mSendSMSPermission;
    }

    public String getmFullVersionNotAllowed() {
        return mFullVersionNotAllowed;
    }

    public void setmFullVersionNotAllowed(String mFullVersionNotAllowed) {
        this.mFullVersionNotAllowed = mFullVersionNotAllowed;
    }

    /**
     * Builds and returns a new SDKTexts and leaves the receiver untouched, so callers must use the
     * return value, as in new SDKTexts().getSDKTextFromJson(obj). Keys are read in a fixed order,
     * starting with Welcome and ending with Cancel, and that order decides which messages are set
     * if the parse stops early.
     */
    public SDKTexts getSDKTextFromJson(JSONObject json) {
        SDKTexts texts = new SDKTexts();
        // Any exception ends the parse at the key being read and is caught below. Examples are a
        // NullPointerException when json is null, or getString throwing for a key. The object is
        // still returned, with earlier messages set and the remaining ones null. For example, if
        // reading PleaseWait throws, mWelcome holds its text while mPleaseWait through mCancel
        // stay null.
        try {
            // has() decides whether the JSON value or the English literal in the else branch is
            // used. Each literal is therefore the text shown whenever the source object omits that
            // message.
            if (json.has(SDKTextConstants.WELCOME)) {
                texts.setmWelcome(json.getString(SDKTextConstants.WELCOME));
            } else {
                texts.setmWelcome("Welcome");
            }
            if (json.has(SDKTextConstants.PLEASE_WAIT)) {
                texts.setmPleaseWait(json.getString(SDKTextConstants.PLEASE_WAIT));
            } else {
                texts.setmPleaseWait("Please wait");
            }
            if (json.has(SDKTextConstants.SELECT_COUNTRY)) {
                texts.setmSelectCountry(json.getString(SDKTextConstants.SELECT_COUNTRY));
            } else {
                texts.setmSelectCountry("Select Country");
            }
            if (json.has(SDKTextConstants.ALREADY_SUB)) {
                texts.setmAlreadySub(json.getString(SDKTextConstants.ALREADY_SUB));
            } else {
                texts.setmAlreadySub("You are already subscribed to this service!");
            }
            if (json.has(SDKTextConstants.FAILED_SUB)) {
                texts.setmFailedSub(json.getString(SDKTextConstants.FAILED_SUB));
            } else {
                texts.setmFailedSub("Failed to subscribe!");
            }
            // Like every other message, this one falls back to a fixed English sentence when the
            // key "ServerConnectionError" is absent.
            if (json.has(SDKTextConstants.SERVER_CONNECION_ERROR)) {
                texts.setmServerConnectionError(json.getString(SDKTextConstants.SERVER_CONNECION_ERROR));
            } else {
                texts.setmServerConnectionError("Error in Connection with server");
            }

            if (json.has(SDKTextConstants.INTERNET_CONNECTION_ERROR)) {
                texts.setmInternetConnectionError(json.getString(SDKTextConstants.INTERNET_CONNECTION_ERROR));
            } else {
                texts.setmInternetConnectionError("No internet connection. Please try again later.");
            }

            if (json.has(SDKTextConstants.SEND_SMS_PERMISSION)) {
                texts.setmSendSMSPermission(json.getString(SDKTextConstants.SEND_SMS_PERMISSION));
            } else {
                texts.setmSendSMSPermission("To get premium features, Please grant send sms permission.");
            }

            if (json.has(SDKTextConstants.FULL_VERSION_NOT_ALLOWED)) {
                texts.setmFullVersionNotAllowed(json.getString(SDKTextConstants.FULL_VERSION_NOT_ALLOWED));
            } else {
                texts.setmFullVersionNotAllowed("Full version is not available in your country.");
            }

            if (json.has(SDKTextConstants.MISSING_MSISDN)) {
                texts.setmMissingMSISDN(json.getString(SDKTextConstants.MISSING_MSISDN));
            } else {
                texts.setmMissingMSISDN("Please enter phone number");
            }

            if (json.has(SDKTextConstants.INVALID_MSISDN)) {
                texts.setmInvalidMSISDN(json.getString(SDKTextConstants.INVALID_MSISDN));
            } else {
                texts.setmInvalidMSISDN("Enter valid phone number");
            }

            // The value under "MissingCode" is stored in mMissingPincode, and "Please Enter Code"
            // is used when that key is missing.
            if (json.has(SDKTextConstants.MISSING_PINCODE)) {
                texts.setmMissingPincode(json.getString(SDKTextConstants.MISSING_PINCODE));
            } else {
                texts.setmMissingPincode("Please Enter Code");
            }
            // OK and Cancel fall back to the same words as their keys. A missing entry and an
            // untranslated one therefore look the same on screen.
            if (json.has(SDKTextConstants.OK)) {
                texts.setmOK(json.getString(SDKTextConstants.OK));
            } else {
                texts.setmOK("OK");
            }
            if (json.has(SDKTextConstants.CANCEL)) {
                texts.setmCancel(json.getString(SDKTextConstants.CANCEL));
            } else {
                texts.setmCancel("Cancel");
            }
        } catch (Exception ex) {

        }

        // Reached both after a full parse and after a caught exception. The result is therefore
        // never null, even for null input.
        return texts;

    }

}
