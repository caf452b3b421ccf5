/*
 * Holds text box styling read from JSON: a font color string plus optional OTP and Vcode sections.
 * getTextBoxFromJson returns a new TextBox. A missing font color becomes "", and each nested
 * section is parsed only when its key exists, so an absent section leaves its field null.
 */
package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

public class TextBox {
    private String mFontColor;
    private OTP mOTP;
    private Vcode mVcode;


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
     * Exceptions are caught and the partly filled box is returned. For example, if the OTP value
     * is not a JSON object, mOTP and mVcode both stay null while the font color is already set.
     */
    public TextBox getTextBoxFromJson(JSONObject json){
        TextBox box=new TextBox();
        try{

            if (json.has(ThemeConstants.FONT_COLOR)) {
                box.setmFontColor(json.getString(ThemeConstants.FONT_COLOR));
            }
            else {
                box.setmFontColor("");
            }


            if (json.has(ThemeConstants.OTP)) {
                box.setmOTP(new OTP().getOTPFromJson(json.
                        getJSONObject(ThemeConstants.OTP)));
            }


            if (json.has(ThemeConstants.VCODE)) {
                box.setmVcode(new Vcode().getVcodeFromJson(json.
                        getJSONObject(ThemeConstants.VCODE)));
            }
        }catch(Exception ex){

        }


        return box;
    }
}
