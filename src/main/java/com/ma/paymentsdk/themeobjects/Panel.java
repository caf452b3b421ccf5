/*
 * Holds panel styling read from JSON: an integer type, a color string and an image string.
 * getPanelFromJson returns a new Panel, taking each value from its key or using 0 or "" when the
 * key is absent.
 */
package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

public class Panel {
    private int mType;
    private String mColor;
    private String mImage;


    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmColor() {
        return mColor;
    }

    public void setmColor(String mColor) {
        this.mColor = mColor;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    /**
     * If getInt or getString throws, for instance on a type value that is not a number, the
     * exception is swallowed and the fields after the failing one stay null. With a failing type,
     * mType is 0 and mColor and mImage are null.
     */
    public Panel getPanelFromJson(JSONObject json){
        Panel panel=new Panel();
        try{
            if (json.has(ThemeConstants.TYPE)) {
                panel.setmType(json.getInt(ThemeConstants.TYPE));
            }
            else {
                panel.setmType(0);
            }

            if (json.has(ThemeConstants.COLOR)) {
                panel.setmColor(json.getString(ThemeConstants.COLOR));
            }
            else {
                panel.setmColor("");
            }

            if (json.has(ThemeConstants.IMAGE)) {
                panel.setmImage(json.getString(ThemeConstants.IMAGE));
            }
            else {
                panel.setmImage("");
            }
        }catch(Exception ex){

        }


        return panel;
    }
}
