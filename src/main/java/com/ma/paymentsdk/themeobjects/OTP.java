package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

/**
 * The text that a header, text box or button shows on the phone-number step.
 */
public class OTP {

    private String mText;

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    /**
     * Returns a new OTP; an absent "Text" becomes "". A null json leaves the text null.
     */
    public OTP getOTPFromJson(JSONObject json) {
        OTP otp = new OTP();
        try {
            if (json.has(ThemeConstants.TEXT)) {
                otp.setmText(json.getString(ThemeConstants.TEXT));
            } else {
                otp.setmText("");
            }
        } catch (Exception ex) {

        }
        return otp;
    }
}
