package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

/**
 * Background theme: a numeric type plus colour and image strings, read like a Panel.
 */
public class Background extends Panel {

    /**
     * Returns a new Background with the Type, Color and Image that a Panel would read from json.
     */
    public Background getBackgroundFromJson(JSONObject json) {
        Panel panel = getPanelFromJson(json);
        Background background = new Background();
        background.setmType(panel.getmType());
        background.setmColor(panel.getmColor());
        background.setmImage(panel.getmImage());
        return background;
    }
}
