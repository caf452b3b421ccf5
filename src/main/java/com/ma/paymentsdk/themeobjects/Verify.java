/*
 * Holds the icon and text of a verify element. getVerifyFromJson reads them from the Icon and Text
 * keys into a new Verify and uses "" for either key that is missing.
 */
package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

public class Verify {

    private String mIcon;
    private String mText;


    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getmIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    /**
     * An exception stops the parse and is caught, so the returned object keeps null for any field
     * not yet read. A failing icon read leaves both fields null.
     */
    public Verify getVerifyFromJson(JSONObject json){
        Verify verify=new Verify();
        try{
            if (json.has(ThemeConstants.ICON)) {
                verify.setmIcon(json.getString(ThemeConstants.ICON));
            }
            else {
                verify.setmIcon("");
            }

            if (json.has(ThemeConstants.TEXT)) {
                verify.setmText(json.getString(ThemeConstants.TEXT));
            }
            else {
                verify.setmText("");
            }
        }catch(Exception ex){

        }


        return verify;
    }

}
