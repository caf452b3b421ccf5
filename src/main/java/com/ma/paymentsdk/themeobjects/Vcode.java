package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

/**
 * The text that a header, text box or button shows on the code step, read like an OTP.
 */
public class Vcode extends OTP {

    public Vcode getVcodeFromJson(JSONObject json) {
        Vcode vcode = new Vcode();
        vcode.setmText(getOTPFromJson(json).getmText());
        return vcode;
    }
}
