/*
 * Holds display settings for a notification as raw strings (sizes, colors, font families) and
 * builds them from a theme JSON string. The static factory parses the top level and hands the
 * nested "Title" and "Description" objects to two helpers that write into the same instance. It
 * reads the layout and panel colors itself. Values are stored as given, without checking or
 * conversion, and any absent key leaves its field null.
 */
package com.ma.trackingsdk.Objects;

import com.ma.trackingsdk.Utilities.Logcat;

import org.json.JSONObject;

public class NotificationTheme
{
    private static final String TAG = "NotificationTheme";
    private String mTitleFontSize;
    private String mTitleFontColor;
    private String mTitleFontFamily;
    private String mTitleBackgroundColor;
    private String mDescriptionFontColor;
    private String mDescriptionFontFamily;
    private String mDescriptionFontSize;
    private String mDescriptionBackgroundColor;
    private String mPanelBackgroundColor;
    private String mLayoutBackgroudColor;


    public String getmDescriptionFontSize() {
        return mDescriptionFontSize;
    }

    public void setmDescriptionFontSize(String mDescriptionFontSize) {
        this.mDescriptionFontSize = mDescriptionFontSize;
    }

    public String getmTitleFontSize() {
        return mTitleFontSize;
    }

    public void setmTitleFontSize(String mTitleFontSize) {
        this.mTitleFontSize = mTitleFontSize;
    }

    public String getmTitleFontColor() {
        return mTitleFontColor;
    }

    public void setmTitleFontColor(String mTitleFontColor) {
        this.mTitleFontColor = mTitleFontColor;
    }

    public String getmTitleFontFamily() {
        return mTitleFontFamily;
    }

    public void setmTitleFontFamily(String mTitleFontFamily) {
        this.mTitleFontFamily = mTitleFontFamily;
    }

    public String getmTitleBackgroundColor() {
        return mTitleBackgroundColor;
    }

    public void setmTitleBackgroundColor(String mTitleBackgroundColor) {
        this.mTitleBackgroundColor = mTitleBackgroundColor;
    }


    public String getmDescriptionFontColor() {
        return mDescriptionFontColor;
    }

    public void setmDescriptionFontColor(String mDescriptionFontColor) {
        this.mDescriptionFontColor = mDescriptionFontColor;
    }

    public String getmDescriptionFontFamily() {
        return mDescriptionFontFamily;
    }

    public void setmDescriptionFontFamily(String mDescriptionFontFamily) {
        this.mDescriptionFontFamily = mDescriptionFontFamily;
    }

    public String getmDescriptionBackgroundColor() {
        return mDescriptionBackgroundColor;
    }

    public void setmDescriptionBackgroundColor(String mDescriptionBackgroundColor) {
        this.mDescriptionBackgroundColor = mDescriptionBackgroundColor;
    }

    public String getmPanelBackgroundColor() {
        return mPanelBackgroundColor;
    }

    public void setmPanelBackgroundColor(String mPanelBackgroundColor) {
        this.mPanelBackgroundColor = mPanelBackgroundColor;
    }

    public String getmLayoutBackgroudColor() {
        return mLayoutBackgroudColor;
    }

    public void setmLayoutBackgroudColor(String mLayoutBackgroudColor) {
        this.mLayoutBackgroudColor = mLayoutBackgroudColor;
    }


    /**
     * Always returns a non-null theme: a null or malformed string is caught and logged, leaving
     * every field null. Order matters, because a throw ends the remaining steps: if "Title" is a
     * string rather than an object, getJSONObject throws and the Description and color keys are
     * never read.
     */
    public static NotificationTheme generateNotificationObjectFromString(String themeJsonString)
    {
        NotificationTheme nf = new NotificationTheme();
       try{

           JSONObject themeJson = new JSONObject(themeJsonString);
           if(themeJson.has("Title"))
           {
               setTitleAttributes(themeJson.getJSONObject("Title"), nf);
           }

           if(themeJson.has("Description"))
           {
               setDiscriptionAttributes(themeJson.getJSONObject("Description"), nf);
           }

           // The top-level "Background-Color" sets the layout background, while the same key
           // inside "Title" sets the title background. For
           // {"Title":{"Font-Size":"18"},"Background-Color":"#FFF"}, the title font size becomes
           // "18", the layout color becomes "#FFF" and the rest stay null.
           if(themeJson.has("Background-Color"))
           {
               nf.setmLayoutBackgroudColor(themeJson.getString("Background-Color"));
           }

           if(themeJson.has("Panel-Background-Color"))
           {
               nf.setmPanelBackgroundColor(themeJson.getString("Panel-Background-Color"));
           }

        }catch(Exception e)
        {
            Logcat.e(TAG , "theme read error: " + e.toString());
        }

        return nf;
    }

    /**
     * Has its own try/catch, so a bad title value is logged without ending the caller's parse, and
     * keys read before the failure keep their values.
     */
    private static void setTitleAttributes(JSONObject titleJson, NotificationTheme nf)
    {
        try{

            if(titleJson.has("Font-Size"))
            {
                 // getString also accepts a JSON number, turning 18 into "18", so sizes may arrive
                 // as numbers or strings.
                 nf.setmTitleFontSize(titleJson.getString("Font-Size"));
            }

            if(titleJson.has("Font-Color"))
            {
                nf.setmTitleFontColor(titleJson.getString("Font-Color"));
            }

            if(titleJson.has("Font-Family"))
            {
                nf.setmTitleFontFamily(titleJson.getString("Font-Family"));
            }

            if(titleJson.has("Background-Color"))
            {
                nf.setmTitleBackgroundColor(titleJson.getString("Background-Color"));
            }

        }catch(Exception e)
        {
            Logcat.e(TAG, "title set error:" + e.toString());
        }

    }

    /**
     * Follows the same pattern as the title helper but reads only three keys; the parameter named
     * titleJson holds the "Description" object.
     */
    private static void setDiscriptionAttributes(JSONObject titleJson  , NotificationTheme nf)
    {
        try{

            if(titleJson.has("Font-Size"))
            {
                nf.setmDescriptionFontSize(titleJson.getString("Font-Size"));
            }

            if(titleJson.has("Font-Color"))
            {
                nf.setmDescriptionFontColor(titleJson.getString("Font-Color"));
            }

            if(titleJson.has("Font-Family"))
            {
                nf.setmDescriptionFontFamily(titleJson.getString("Font-Family"));
            }


        }catch(Exception e)
        {
            Logcat.e(TAG , "title set error: " + e.toString());
        }

    }


}
