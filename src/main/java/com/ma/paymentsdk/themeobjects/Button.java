/*
 * Describes a button's styling read from a JSON object: an integer type, background and font color
 * strings, and optional nested OTP and Vcode sections. getButtonFromJson returns a new Button.
 * Missing scalar entries become 0 or "". Each nested section is parsed by its own class's method
 * only when its key exists, and otherwise stays null.
 */
package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

public class Button {
    private int mType;
    private String mBackgroundColor;
    private String mFontColor;
    private OTP mOTP;
    private Vcode mVcode;


    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmBackgroundColor() {
        return mBackgroundColor;
    }

    public void setmBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public String getmFontColor() {
        return mFontColor;
    }

    public void setmFontColor(String mFontColor) {
        this.mFontColor = mFontColor;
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


    /**
     * The receiver is not modified; the result is a fresh Button. Entries are read in this order:
     * font color, type, background color, OTP, then VCODE. A caught exception at any step leaves
     * every later field at its Java default. For example, a failing type read leaves mType at 0
     * and mBackgroundColor, mOTP and mVcode null.
     */
    public Button getButtonFromJson(JSONObject json){
        Button button=new Button();
        try{

            if (json.has(ThemeConstants.FONT_COLOR)) {
                button.setmFontColor(json.getString(ThemeConstants.FONT_COLOR));
            }
            else {
                button.setmFontColor("");
            }

            if (json.has(ThemeConstants.TYPE)) {
                button.setmType(json.getInt(ThemeConstants.TYPE));
            }
            else {
                button.setmType(0);
            }


            if (json.has(ThemeConstants.BACKGROUND_COLOR)) {
                button.setmBackgroundColor(json.getString(ThemeConstants.BACKGROUND_COLOR));
            }
            else {
                button.setmBackgroundColor("");
            }


            // The OTP and VCODE values must be JSON objects, since getJSONObject throws otherwise.
            // Such a throw ends parsing at that entry.
            if (json.has(ThemeConstants.OTP)) {
                button.setmOTP(new OTP().getOTPFromJson(json.
                        getJSONObject(ThemeConstants.OTP)));
            }


            if (json.has(ThemeConstants.VCODE)) {
                button.setmVcode(new Vcode().getVcodeFromJson(json.
                        getJSONObject(ThemeConstants.VCODE)));
            }



        }catch(Exception ex){

        }


        return button;
    }
}
