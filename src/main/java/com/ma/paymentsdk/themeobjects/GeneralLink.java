package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

/**
 * A link of the subscription screen (ask for the code again, terms and conditions, privacy
 * policies): whether it shows, its text and its font colour.
 */
public class GeneralLink {
    private boolean mShow;
    private String mText;
    private String mFontColor;

    public boolean ismShow() {
        return mShow;
    }

    public void setmShow(boolean mShow) {
        this.mShow = mShow;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getmFontColor() {
        return mFontColor;
    }

    public void setmFontColor(String mFontColor) {
        this.mFontColor = mFontColor;
    }

    /**
     * Returns a new GeneralLink: absent keys become false or "". A non-boolean "Show" throws
     * before the text and colour are read, so both stay null.
     */
    public GeneralLink getAskGeneralLinkFromJson(JSONObject json) {
        GeneralLink link = new GeneralLink();
        try {
            if (json.has(ThemeConstants.SHOW)) {
                link.setmShow(json.getBoolean(ThemeConstants.SHOW));
            } else {
                link.setmShow(false);
            }
            if (json.has(ThemeConstants.TEXT)) {
                link.setmText(json.getString(ThemeConstants.TEXT));
            } else {
                link.setmText("");
            }
            if (json.has(ThemeConstants.FONT_COLOR)) {
                link.setmFontColor(json.getString(ThemeConstants.FONT_COLOR));
            } else {
                link.setmFontColor("");
            }
        } catch (Exception ex) {

        }
        return link;
    }
}
