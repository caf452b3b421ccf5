/*
 * Root of the theme model. getThemeFromJson stores font family and center image as strings,
 * defaulting to "". It builds each section by passing that section's nested object to its parser:
 * Background, Panel, Header, TextBox, Button, FreeLink, and GeneralLink for the ask-code-again,
 * terms-and-conditions and privacy-policy links. Sections whose keys are absent stay null, so
 * callers need to null-check each section getter. The three GeneralLink fields share one type and
 * parser and differ only in the key they are read from.
 */
package com.ma.paymentsdk.themeobjects;

import org.json.JSONObject;

public class ThemeNew {
    private String mFontFamily;
    private String mCenterImage;
    private Background mThemeBackground;
    private Button mButton;
    private Header mHeader;
    private Panel mPanel;
    private TextBox mTextBox;
    private GeneralLink mAskCodeAgain;
    private FreeLink mFreeLink;
    private GeneralLink mTermsAndConditions;
    private GeneralLink mPrivacyPolicy;

    public GeneralLink getmTermsAndConditions() {
        return mTermsAndConditions;
    }

    public void setmTermsAndConditions(GeneralLink mTermsAndConditions) {
        this.mTermsAndConditions = mTermsAndConditions;
    }

    public GeneralLink getmPrivacyPolicy() {
        return mPrivacyPolicy;
    }

    public void setmPrivacyPolicy(GeneralLink mPrivacyPolicy) {
        this.mPrivacyPolicy = mPrivacyPolicy;
    }


    public String getmFontFamily() {
        return mFontFamily;
    }

    public void setmFontFamily(String mFontFamily) {
        this.mFontFamily = mFontFamily;
    }

    public String getmCenterImage() {
        return mCenterImage;
    }

    public void setmCenterImage(String mCenterImage) {
        this.mCenterImage = mCenterImage;
    }

    public Background getmThemeBackground() {
        return mThemeBackground;
    }

    public void setmThemeBackground(Background mThemeBackground) {
        this.mThemeBackground = mThemeBackground;
    }

    public Button getmButton() {
        return mButton;
    }

    public void setmButton(Button mButton) {
        this.mButton = mButton;
    }

    public Header getmHeader() {
        return mHeader;
    }

    public void setmHeader(Header mHeader) {
        this.mHeader = mHeader;
    }

    public Panel getmPanel() {
        return mPanel;
    }

    public void setmPanel(Panel mPanel) {
        this.mPanel = mPanel;
    }

    public TextBox getmTextBox() {
        return mTextBox;
    }

    public void setmTextBox(TextBox mTextBox) {
        this.mTextBox = mTextBox;
    }

    public GeneralLink getmAskCodeAgain() {
        return mAskCodeAgain;
    }

    public void setmAskCodeAgain(GeneralLink mAskCodeAgain) {
        this.mAskCodeAgain = mAskCodeAgain;
    }

    public FreeLink getmFreeLink() {
        return mFreeLink;
    }

    public void setmFreeLink(FreeLink mFreeLink) {
        this.mFreeLink = mFreeLink;
    }


    /**
     * Returns a new ThemeNew rather than filling the receiver. Entries are read in a fixed order,
     * from font family through center image, Background, Panel, Header, TextBox, Button and
     * FreeLink to the three links. The first exception ends the parse and leaves every later
     * section null. For example, if Header holds a string instead of an object, getJSONObject
     * throws. Then mHeader, mTextBox, mButton, mFreeLink and the links stay null, while the
     * background and panel remain set.
     */
    public ThemeNew getThemeFromJson(JSONObject json) {
        ThemeNew theme = new ThemeNew();

        try {

            if (json.has(ThemeConstants.FONT_FAMILY)) {
                theme.setmFontFamily(json.getString(ThemeConstants.FONT_FAMILY));
            } else {
                theme.setmFontFamily("");
            }
            if (json.has(ThemeConstants.CENTER_IMAGE)) {
                theme.setmCenterImage(json.getString(ThemeConstants.CENTER_IMAGE));
            } else {
                theme.setmCenterImage("");
            }

            if (json.has(ThemeConstants.BACKGROUND)) {
                theme.setmThemeBackground(new Background().getBackgroundFromJson(json.
                        getJSONObject(ThemeConstants.BACKGROUND)));
            }

            // Panel, Header, TextBox and Button catch errors in their own fields internally. A bad
            // value inside one of those sections therefore yields a partly filled section but does
            // not stop this method.
            if (json.has(ThemeConstants.PANEL)) {
                theme.setmPanel(new Panel().getPanelFromJson(json.
                        getJSONObject(ThemeConstants.PANEL)));
            }

            if (json.has(ThemeConstants.HEADER)) {
                theme.setmHeader(new Header().getHeaderFromJson(json.
                        getJSONObject(ThemeConstants.HEADER)));
            }

            if (json.has(ThemeConstants.TEXTBOX)) {
                theme.setmTextBox(new TextBox().getTextBoxFromJson(json.
                        getJSONObject(ThemeConstants.TEXTBOX)));
            }

            if (json.has(ThemeConstants.BUTTON)) {
                theme.setmButton(new Button().getButtonFromJson(json.
                        getJSONObject(ThemeConstants.BUTTON)));
            }

            if (json.has(ThemeConstants.FREE_LINK)) {
                theme.setmFreeLink(new FreeLink().getFreeLinkFromJson(json.
                        getJSONObject(ThemeConstants.FREE_LINK)));
            }
            // The ask-code-again, terms and privacy keys each go through getAskGeneralLinkFromJson
            // on their own new GeneralLink. The three link objects are therefore separate
            // instances.
            if (json.has(ThemeConstants.ASK_CODE_AGAIN)) {
                theme.setmAskCodeAgain(new GeneralLink().getAskGeneralLinkFromJson(
                        json.getJSONObject(ThemeConstants.ASK_CODE_AGAIN)));
            }

            if (json.has(ThemeConstants.TERMSANDCONDITIONS)) {
                theme.setmTermsAndConditions(new GeneralLink().getAskGeneralLinkFromJson(
                        json.getJSONObject(ThemeConstants.TERMSANDCONDITIONS)));
            }

            if (json.has(ThemeConstants.PRIVACYPOLICY)) {
                theme.setmPrivacyPolicy(new GeneralLink().getAskGeneralLinkFromJson(
                        json.getJSONObject(ThemeConstants.PRIVACYPOLICY)));
            }


        } catch (Exception ex) {

        }

        // Never null. Even a null json only makes json.has throw, which is caught, so a theme with
        // every field null comes back.
        return theme;
    }
}
