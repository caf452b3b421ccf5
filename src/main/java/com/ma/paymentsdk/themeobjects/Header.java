/*
 * Holds header styling read from JSON: font size, font color and background color as strings, plus
 * optional OTP, Vcode and Verify sub-sections. getHeaderFromJson creates a new Header and sets
 * each of the three strings to its JSON value, or to "" when absent. It passes each nested object
 * that is present to the matching parser and leaves absent ones null. Font size is stored as the
 * raw string and is not converted to a number here.
 */
package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

public class Header {

    private String mFontSize;
    private String mFontColor;
    private String mBackgroundColor;
    private OTP mOTP;
    private Vcode mVcode;
    private Verify mVerify;


    public String getmFontSize() {
        return mFontSize;
    }

    public void setmFontSize(String mFontSize) {
        this.mFontSize = mFontSize;
    }

    public String getmFontColor() {
        return mFontColor;
    }

    public void setmFontColor(String mFontColor) {
        this.mFontColor = mFontColor;
    }

    public String getmBackgroundColor() {
        return mBackgroundColor;
    }

    public void setmBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public OTP getmOTP() {
        return mOTP;
    }

    public void setmOTP(OTP mOTP) {
        this.mOTP = mOTP;
    }

    public Vcode getmVcode() {
        return mVcode;
    }

    public void setmVcode(Vcode mVcode) {
        this.mVcode = mVcode;
    }

    public Verify getmVerify() {
        return mVerify;
    }

    public void setmVerify(Verify mVerify) {
        this.mVerify = mVerify;
    }

    /**
     * Returns a new Header and leaves the receiver unchanged. Any exception, such as a nested
     * value that is not a JSON object, is caught and the partly filled header is returned. For
     * example, a failing VCODE entry leaves mVcode and mVerify null, while the strings and mOTP
     * already set remain.
     */
    public Header getHeaderFromJson(JSONObject json){
        Header header=new Header();
        try{
            if (json.has(ThemeConstants.FONT_SIZE)) {
                header.setmFontSize(json.getString(ThemeConstants.FONT_SIZE));
            }
            else {
                header.setmFontSize("");
            }

            if (json.has(ThemeConstants.FONT_COLOR)) {
                header.setmFontColor(json.getString(ThemeConstants.FONT_COLOR));
            }
            else {
                header.setmFontColor("");
            }

            if (json.has(ThemeConstants.BACKGROUND_COLOR)) {
                header.setmBackgroundColor(json.getString(ThemeConstants.BACKGROUND_COLOR));
            }
            else {
                header.setmBackgroundColor("");
            }


            if (json.has(ThemeConstants.OTP)) {
                header.setmOTP(new OTP().getOTPFromJson(json.
                        getJSONObject(ThemeConstants.OTP)));
            }


            if (json.has(ThemeConstants.VCODE)) {
                header.setmVcode(new Vcode().getVcodeFromJson(json.
                        getJSONObject(ThemeConstants.VCODE)));
            }

            // Header is the only one of Header, Button and TextBox with a Verify sub-section. That
            // section's icon and text are read by Verify.getVerifyFromJson, which uses "" for
            // either key that is missing.
            if (json.has(ThemeConstants.VERIFY)) {
                header.setmVerify(new Verify().getVerifyFromJson(json.
                        getJSONObject(ThemeConstants.VERIFY)));
            }

        }catch(Exception ex){

        }


        return header;
    }
}
