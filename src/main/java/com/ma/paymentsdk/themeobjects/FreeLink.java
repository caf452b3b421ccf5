package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

/**
 * The free (limited version) link: Show, Text and Font-Color, read like a GeneralLink.
 */
public class FreeLink extends GeneralLink {

    public FreeLink getFreeLinkFromJson(JSONObject json) {
        GeneralLink link = getAskGeneralLinkFromJson(json);
        FreeLink freeLink = new FreeLink();
        freeLink.setmShow(link.ismShow());
        freeLink.setmText(link.getmText());
        freeLink.setmFontColor(link.getmFontColor());
        return freeLink;
    }
}
