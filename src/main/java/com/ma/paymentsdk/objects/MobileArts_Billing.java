/*
 * Keeps the payment flow's billing settings in one shared instance that is filled from server JSON
 * and copied into preferences. getInstance creates that object on first use and reloads several
 * fields from stored preferences on every call. setmBillingInfoFromSettingsJson,
 * setSettingsToObject and getPaymentDetailsFromJson all write into the same instance and then
 * persist it through saveSharedPreferences. The static preference getters skip the instance and
 * read stored values directly. getPaymentInfo and the static parsers need getInstance to have run
 * first; otherwise the resulting exception is caught and logged and nothing is filled.
 */
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.ma.paymentsdk.sdktextobjects.SDKTexts;
import com.ma.paymentsdk.themeobjects.ThemeNew;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileArts_Billing {

    private static final String TAG = "MobileArts_Billing";
    /**
     * Shared instance, created lazily by getInstance. Every static parser and saver reads and
     * writes this one object, so a value from one parse stays until a later parse or getInstance
     * overwrites it.
     */
    private static MobileArts_Billing mBillingInfo = null;
    private String FromWhere;


    //SMS Pin code
    private String PINCODE_SenderID;
    /**
     * Filled from the "Keyword" entry of payment details, set to empty when that key is missing,
     * and persisted under "SMSPrefix".
     */
    private String SMSPrefix;
    /**
     * Set to "DCB" by the settings parse, then replaced by "BillingMode" from payment details, or
     * by an empty string when that key is missing.
     */
    private String Mode;
    private String Disclaimer, ChargingDisclaimer;
    private String MiddleDisclaimer, VcodeDisclaimer, VcodeChargingDisclaimer;
    private String CountryCode;
    private String StartupMode;
    private String JsonMessage;
    private String PLMN;
    private String billingPhoneNumber;
    private boolean autoPincodeDetection;
    private boolean autoPincodeVerification;
    /**
     * Raw text that may hold HTML, since the static getUnsubway runs the stored copy through
     * Html.fromHtml.
     */
    private String unsubway;
    private ThemeNew themenew;
    private String Language;
    private SDKTexts sdkTexts;
    /**
     * Public and static, so one value is shared by every instance and can be read without the
     * singleton.
     */
    public static String sessionId;
    private boolean ConsentGateway;
    private String Base64Key;

    /**
     * Writes the static field through this, so the new value is visible from every instance.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;

    }

    public String getSessionId() {
        return sessionId;
    }
    public SDKTexts getSdkTexts() {
        return sdkTexts;
    }

    /**
     * Returns what the preference helper gives for "purchaseStatus". getPaymentDetailsFromJson
     * sets this flag to true only when the full-feature test switch is on.
     */
    public static boolean getBillingStatus(Context context) {

        boolean purchaseStatus = false;

        purchaseStatus = MobileArts_PreferenceData.getBooleanPref("purchaseStatus", context);
        return purchaseStatus;
    }

    /**
     * Reads "key_plmn", which saveSharedPreferences writes from the PLMN field only when that
     * field is non-empty.
     */
    public static String getCorrectedPLMN(Context context) {
        return MobileArts_PreferenceData.getStringPref("key_plmn", context);
    }

    /**
     * Reads "BillingNumber", stored from billingPhoneNumber, which comes either from
     * "CorrectedNumber" in the settings JSON or from "Mobile" in payment details.
     */
    public static String getCorrectedPhoneNumber(Context context) {
        String phoneNumber = "";

        phoneNumber = MobileArts_PreferenceData.getStringPref("BillingNumber", context);
        return phoneNumber;
    }

    /**
     * Reads the stored country code rather than the instance field, which
     * getPaymentDetailsFromJson itself resets from this same preference.
     */
    public static String getCountryCode(Context context) {
        return MobileArts_PreferenceData.getStringPref("CountryCode", context);
    }

    /**
     * Reads the stored mode; an empty in-memory mode is never saved, so this keeps the last
     * non-empty mode.
     */
    public static String getBillingMode(Context context) {
        return MobileArts_PreferenceData.getStringPref("Mode", context);
    }

    /**
     * The key is read with its spelling as it stands; nothing in this class writes it.
     */
    public static boolean getIsAlreadySubscribed(Context context) {

        boolean value = false;

        value = MobileArts_PreferenceData.getBooleanPref("alrady_subscribed", context);
        return value;
    }


    /**
     * Reads "isfreelink", which saveSharedPreferences writes last, from the theme's free-link
     * visibility.
     */
    public static boolean getIsFreelink(Context context) {

        boolean value = false;

        value = MobileArts_PreferenceData.getBooleanPref("isfreelink", context);
        return value;
    }
    /**
     * Reads "idSdkVendor", saved from the static vendor id, which falls back to the SDK constant
     * when the settings JSON has no "IDSDKVendor".
     */
    public static String getSDKVendor(Context context) {
        return MobileArts_PreferenceData.getStringPref("idSdkVendor", context);
    }
    /**
     * Converts the stored Unsubway HTML into styled text. Any exception during conversion is
     * swallowed and null is returned, so callers have to handle null.
     */
    public static Spanned getUnsubway(Context context) {

        Spanned modeValue = null;
        try {
            modeValue = Html.fromHtml(MobileArts_PreferenceData.getStringPref("Unsubway", context));
        } catch (Exception e) {
        }
        return modeValue;
    }

    public void setSdkTexts(SDKTexts sdkTexts) {
        this.sdkTexts = sdkTexts;
    }

    public ThemeNew getThemenew() {
        return themenew;
    }

    public void setThemenew(ThemeNew themenew) {
        this.themenew = themenew;
    }

    /**
     * Creates the singleton once, then on every call overwrites nine fields from preferences. So a
     * call made after a parse replaces in-memory values with the stored ones: an empty parsed Mode
     * becomes the last saved non-empty Mode.
     */
    public static MobileArts_Billing getInstance(Context context) {
        if (mBillingInfo == null) {
            mBillingInfo = new MobileArts_Billing();
        }

        mBillingInfo.setSMSPrefix(MobileArts_PreferenceData.getStringPref("SMSPrefix", context));
        mBillingInfo.setCountryCode(MobileArts_PreferenceData.getStringPref("CountryCode", context));
        mBillingInfo.setStartupMode(MobileArts_PreferenceData.getStringPref("StartupMode", context));
        mBillingInfo.setMode(MobileArts_PreferenceData.getStringPref("Mode", context));
        mBillingInfo.setDisclaimer(MobileArts_PreferenceData.getStringPref("Disclaimer", context));
        mBillingInfo.setChargingDisclaimer(MobileArts_PreferenceData.getStringPref("ChargingDisclaimer", context));
        mBillingInfo.setUnsubway(MobileArts_PreferenceData.getStringPref("Unsubway", context));
        mBillingInfo.setAutoPincodeDetection(MobileArts_PreferenceData.getBooleanPref("autopincodedetection", context));
        mBillingInfo.setAutoPincodeVerification(MobileArts_PreferenceData.getBooleanPref("autopincodeverification", context));

        return mBillingInfo;
    }

    /**
     * Taken from "CGURL" in the settings or payment entries, reset to empty when that key is
     * missing, and never persisted, so it lives only in memory.
     */
    public String getCGURL() {
        return CGURL;
    }

    public void setCGURL(String CGURL) {
        this.CGURL = CGURL;
    }

    private String CGURL;

    public String getSMS_OptIn_Short_code() {
        return SMS_OptIn_Short_code;
    }

    public void setSMS_OptIn_Short_code(String SMS_OptIn_Short_code) {
        this.SMS_OptIn_Short_code = SMS_OptIn_Short_code;
    }

    /**
     * Holds "CGType" from payment details, or the NO_CG constant when that key is missing.
     */
    public int getCG_TYPE() {
        return CG_TYPE;
    }

    public void setCG_TYPE(int CG_TYPE) {
        this.CG_TYPE = CG_TYPE;
    }

    /**
     * The opt-in and opt-out codes are reset to empty for each payment entry that lacks them. The
     * client GUID, key, charge account and service id are only set through their setters.
     */
    private String SMS_OptIn_Short_code;
    private String SMS_OptOut_Short_code;
    private String CLIENT_GUID;
    private String CLIENT_KEY;
    private String GLOBAL_CHARGE_ACCOUNT_ID;
    private String ServiceId;
    private String ItemID;
    private int CG_TYPE;
    private int ErrorCode;

    /**
     * Static getter over a static field, so saveSharedPreferences and other callers get the same
     * vendor id whatever instance set it.
     */
    public static String getID_SDK_VENDOR() {
        return ID_SDK_VENDOR;
    }

    /**
     * Instance method that writes the static field, so the value is shared by every instance.
     */
    public void setID_SDK_VENDOR(String ID_SDK_VENDOR) {
        this.ID_SDK_VENDOR = ID_SDK_VENDOR;
    }

    private static String ID_SDK_VENDOR;
    public String getSMS_OptOut_Short_code() {
        return SMS_OptOut_Short_code;
    }

    public void setSMS_OptOut_Short_code(String SMS_OptOut_Short_code) {
        this.SMS_OptOut_Short_code = SMS_OptOut_Short_code;
    }



    public String getLanguage() {
        return Language;
    }

    public String getJsonMessage() {
        return JsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.JsonMessage = jsonMessage;
    }

    public String getFromWhere() {
        return FromWhere;
    }
    public void setFromWhere(String Where) {
        FromWhere = Where;
    }
    /**
     * Plain holder that nothing in this class reads or sets.
     */
    public int getErrorCode() {
        return ErrorCode;
    }
    public void setErrorCode(int Error) {
        ErrorCode = Error;
    }

    public String getCLIENT_GUID() {
        return CLIENT_GUID;
    }

    public void setCLIENT_GUID(String CLIENT_GUID) {
        this.CLIENT_GUID = CLIENT_GUID;
    }

    public String getCLIENT_KEY() {
        return CLIENT_KEY;
    }

    public void setCLIENT_KEY(String CLIENT_KEY) {
        this.CLIENT_KEY = CLIENT_KEY;
    }

    public String getGLOBAL_CHARGE_ACCOUNT_ID() {
        return GLOBAL_CHARGE_ACCOUNT_ID;
    }

    public void setGLOBAL_CHARGE_ACCOUNT_ID(String GLOBAL_CHARGE_ACCOUNT_ID) {
        this.GLOBAL_CHARGE_ACCOUNT_ID = GLOBAL_CHARGE_ACCOUNT_ID;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public String getPLMN() {
        return PLMN;
    }

    public void setPLMN(String PLMN) {
        this.PLMN = PLMN;
    }

    public String getBillingPhoneNumber() {
        return billingPhoneNumber;
    }

    public void setBillingPhoneNumber(String billingPhoneNumber) {
        this.billingPhoneNumber = billingPhoneNumber;
    }

    public boolean isAutoPincodeDetection() {
        return autoPincodeDetection;
    }

    public void setAutoPincodeDetection(boolean autoPincodeDetection) {
        this.autoPincodeDetection = autoPincodeDetection;
    }

    public boolean isAutoPincodeVerification() {
        return autoPincodeVerification;
    }

    public void setAutoPincodeVerification(boolean autoPincodeVerification) {
        this.autoPincodeVerification = autoPincodeVerification;
    }

    /**
     * Taken from "ConsentGateway" in payment details, and false when that key is missing.
     */
    public boolean getConsentGateway() {
        return ConsentGateway;
    }

    public void setConsentGateway(boolean consentGateway) {
        ConsentGateway = consentGateway;
    }
    /**
     * Plain holder that no parser in this class fills.
     */
    public String getBase64Key() {
        return Base64Key;
    }

    public void setBase64Key(String base64Key) {
        Base64Key = base64Key;
    }

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String itemID) {
        ItemID = itemID;
    }

    public String getUnsubway() {
        return unsubway;
    }

    public void setUnsubway(String unsubway) {
        this.unsubway = unsubway;
    }

    public String getPINCODE_SenderID() {
        return PINCODE_SenderID;
    }

    public void setPINCODE_SenderID(String PINCODE_SenderID) {
        this.PINCODE_SenderID = PINCODE_SenderID;
    }

    public String getSMSPrefix() {
        return SMSPrefix;
    }

    public void setSMSPrefix(String SMSPrefix) {
        this.SMSPrefix = SMSPrefix;
    }

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public String getDisclaimer() {
        return Disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        Disclaimer = disclaimer;
    }

    public String getChargingDisclaimer() {
        return ChargingDisclaimer;
    }

    public void setChargingDisclaimer(String chargingDisclaimer) {
        ChargingDisclaimer = chargingDisclaimer;
    }
    public String getMiddleDisclaimer() {
        return MiddleDisclaimer;
    }

    public void setMiddleDisclaimer(String middleDisclaimer) {
        MiddleDisclaimer = middleDisclaimer;
    }
    public String getVcodeDisclaimer() {
        return VcodeDisclaimer;
    }

    public void setVcodeDisclaimer(String vcodeDisclaimer) {
        VcodeDisclaimer = vcodeDisclaimer;
    }
    public String getVcodeChargingDisclaimer() {
        return VcodeChargingDisclaimer;
    }

    public void setVcodeChargingDisclaimer(String vcodeChargingDisclaimer) {
        VcodeChargingDisclaimer = vcodeChargingDisclaimer;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getStartupMode() {
        return StartupMode;
    }

    public void setStartupMode(String startupMode) {
        StartupMode = startupMode;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    /**
     * Builds a query from the singleton's country code, service id, PLMN and language, the given
     * phone number, and device and SDK-version parameters from the utility class. It fetches it
     * through the JSON parser and returns the parsed object as is.
     */
    public static JSONObject getPaymentInfo(String phoneNumber, Context mContext) {
        JSONObject jsonObject = null;

        try {

            MobileArts_JSONParser parser = MobileArts_JSONParser.getInstance();

            String url = "https://billing-api.example/API/Auth/Payment/GetPaymentInfo.aspx?country=" + mBillingInfo.getCountryCode() + "&serviceid=" + mBillingInfo.getServiceId() + "&PLMN=" + mBillingInfo.getPLMN() + "&langcode=" + mBillingInfo.getLanguage() + "&Mobile=" + phoneNumber + MobileArts_Utility.getURLOfDeviceDetails(mContext) + MobileArts_Utility.getAuthSDKVerParameters(mContext);
            Logcat.e(TAG, "getPaymentInfo Url: " + url);

            // A failure in building the URL or fetching it lands in the catch below, so the caller
            // gets null rather than an exception.
            jsonObject = parser.getJSONFromUrl(url);

        } catch (Exception exception) {
            Logcat.e(TAG, "GetPaymentInfo Error: " + exception.toString());
        }

        return jsonObject;
    }


    /**
     * Applies a full settings response to the singleton, persists the result, and stores the raw
     * theme and text JSON.
     */
    public static void setmBillingInfoFromSettingsJson(JSONObject mainJson, Context mContext) {

        try {
            // A missing "Settings" object throws here, before anything is changed, and the method
            // then only logs.
            JSONObject jsonObject =mainJson.getJSONObject("Settings");
            //by default
            mBillingInfo.setMode("DCB");

            if (mainJson.has("CorrectedNumber")) {
                // Assigns the field directly. saveSharedPreferences later stores this corrected
                // number under "BillingNumber" if it is non-empty.
                mBillingInfo.billingPhoneNumber = mainJson.getString("CorrectedNumber");
            }

            // "ThemeNew" and "SDKTexts" are required here: if either is missing, the exception
            // skips the settings, the save and the raw JSON storage. Mode and the billing number
            // have already been changed in memory by then.
            mBillingInfo.setThemenew(new ThemeNew().getThemeFromJson(mainJson.getJSONObject("ThemeNew")));
            mBillingInfo.setSdkTexts(new SDKTexts().getSDKTextFromJson(mainJson.getJSONObject("SDKTexts")));

            //extra settings, e.g. country code, disclaimers, CG URL
            setSettingsToObject(jsonObject);

            saveSharedPreferences(mContext);

            // The raw theme and text JSON are kept as strings. This runs after the save, so a
            // failure here still leaves the billing preferences written.
            MobileArts_PreferenceData.setStringPref("themejson", mContext,mainJson.getJSONObject("ThemeNew").toString());
            MobileArts_PreferenceData.setStringPref("sdktextsjson", mContext,mainJson.getJSONObject("SDKTexts").toString());
        } catch (Exception e) {
            Logcat.e(TAG, e.toString());
        }
    }

    /**
     * Copies general settings from one JSON object into the singleton. It is used both for the
     * "Settings" block and for each payment-details entry.
     */
    public static void setSettingsToObject(JSONObject jsonObject1) {//settings json
        try {
            if (jsonObject1.has("UserCountryCode")) {
                mBillingInfo.setCountryCode(jsonObject1.getString("UserCountryCode"));
            } else {
                mBillingInfo.setCountryCode("");
            }
            if (jsonObject1.has("UserCountry")) {
                // When both keys are present, "UserCountry" wins. For example, UserCountryCode "X"
                // and UserCountry "Y" leave the country code as "Y".
                mBillingInfo.setCountryCode(jsonObject1.getString("UserCountry"));
            }
            if (jsonObject1.has("StartupMode")) {
                mBillingInfo.setStartupMode(jsonObject1.getString("StartupMode"));
            } else {
                mBillingInfo.setStartupMode("");
            }

            // Unlike country code, startup mode, Unsubway and CGURL, the disclaimers keep their
            // previous values when their keys are missing.
            if (jsonObject1.has("Disclaimer")) {
                mBillingInfo.setDisclaimer(jsonObject1.getString("Disclaimer"));
            }
            if (jsonObject1.has("ChargingDisclaimer")) {
                mBillingInfo.setChargingDisclaimer(jsonObject1.getString("ChargingDisclaimer"));
            }
            if (jsonObject1.has("MiddleDisclaimer")) {
                mBillingInfo.setMiddleDisclaimer(jsonObject1.getString("MiddleDisclaimer"));
            }
            if (jsonObject1.has("VcodeDisclaimer")) {
                mBillingInfo.setVcodeDisclaimer(jsonObject1.getString("VcodeDisclaimer"));
            }
            if (jsonObject1.has("VcodeChargingDisclaimer")) {
                mBillingInfo.setVcodeChargingDisclaimer(jsonObject1.getString("VcodeChargingDisclaimer"));
            }


            if (jsonObject1.has("Unsubway")) {
                String temp = jsonObject1.getString("Unsubway");

                mBillingInfo.setUnsubway(temp);

            } else {
                // An empty value is not persisted by saveSharedPreferences, so the stored Unsubway
                // keeps its earlier text.
                mBillingInfo.setUnsubway("");
            }
            if (jsonObject1.has("CGURL")) {
                mBillingInfo.setCGURL(jsonObject1.getString("CGURL"));
            } else {
                mBillingInfo.setCGURL("");
            }
            if (jsonObject1.has("IDSDKVendor")) {
                mBillingInfo.setID_SDK_VENDOR(jsonObject1.getString("IDSDKVendor"));
            } else {
                // Falls back to the SDK's own vendor constant, so the saved vendor id is always
                // non-empty when this branch runs.
                mBillingInfo.setID_SDK_VENDOR(MobileArts_Constants.MOBIBOX_SDK_ID);
            }
        } catch (Exception e) {
            // One failing key stops the remaining ones, but values set before it stay.
            Logcat.e(TAG, "settings json: " + e.toString());
        }
    }

    /**
     * Applies each entry of "PaymentDetails" to the singleton, then the optional theme, saves, and
     * returns the singleton itself rather than a copy. It returns null when the input is null or
     * when a JSONException escapes, such as from a missing array.
     */
    public static MobileArts_Billing getPaymentDetailsFromJson(Context mContext, JSONObject jsonObject) {
        JSONArray jsonArray = null;
        JSONObject jsonObjectChild;
        MobileArts_Billing billing = null;

        if (jsonObject != null) {

            try {
                // getJSONArray throws when the key is missing, so in that case no save happens and
                // null is returned.
                jsonArray = jsonObject.getJSONArray("PaymentDetails");

                if (jsonArray != null) {
                    // Each entry overwrites the same fields, so the last entry wins. With two
                    // entries whose PLMN is "A" and "B", PLMN ends as "B".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObjectChild = jsonArray.getJSONObject(i);
                        // Settings are applied first, so the payment-specific keys below are set
                        // after them for the same entry.
                        setSettingsToObject(jsonObjectChild);
                        boolean  defaultValue;


                        // A per-entry try, so a bad entry skips only its own remaining fields and
                        // the loop goes on to the next one.
                        try {
                            // PLMN and Mobile keep their earlier values when missing, whereas most
                            // of the fields below are reset to empty or false.
                            if (jsonObjectChild.has("PLMN")) {

                                mBillingInfo.setPLMN(jsonObjectChild.getString("PLMN"));
                            }
                            if (jsonObjectChild.has("Mobile")) {

                                mBillingInfo.setBillingPhoneNumber(jsonObjectChild.getString("Mobile"));
                            }

                            if (jsonObjectChild.has("PINCODE_SenderID")) {

                                mBillingInfo.setPINCODE_SenderID(jsonObjectChild.getString("PINCODE_SenderID"));

                            } else {
                                  mBillingInfo.setPINCODE_SenderID("");
                            }
                            if (jsonObjectChild.has("SMS_OptIn_Short_code")) {

                                mBillingInfo.setSMS_OptIn_Short_code(jsonObjectChild.getString("SMS_OptIn_Short_code"));

                            } else {
                                mBillingInfo.setSMS_OptIn_Short_code("");
                            }
                            if (jsonObjectChild.has("SMS_OptOut_Short_code")) {

                                mBillingInfo.setSMS_OptOut_Short_code(jsonObjectChild.getString("SMS_OptOut_Short_code"));

                            } else {
                                mBillingInfo.setSMS_OptOut_Short_code("");
                            }
                            if (jsonObjectChild.has("Keyword")) {

                                mBillingInfo.setSMSPrefix(jsonObjectChild.getString("Keyword"));

                            } else {
                                mBillingInfo.setSMSPrefix("");
                            }
                            if (jsonObjectChild.has("BillingMode")) {

                                mBillingInfo.setMode(jsonObjectChild.getString("BillingMode"));

                            } else {
                                // An empty mode is not persisted, so the stored "Mode" keeps its
                                // last non-empty value while the in-memory mode is empty.
                                mBillingInfo.setMode("");
                            }
                            if (jsonObjectChild.has("CGType")) {

                                mBillingInfo.setCG_TYPE(jsonObjectChild.getInt("CGType"));

                            } else {
                                // Uses NO_CG so that an entry without "CGType" does not inherit
                                // the type of an earlier entry.
                                mBillingInfo.setCG_TYPE(MobileArts_Constants.NO_CG);
                            }
                            if (jsonObjectChild.has("ConsentGateway")) {

                                mBillingInfo.setConsentGateway(jsonObjectChild.getBoolean("ConsentGateway"));

                            } else {
                                mBillingInfo.setConsentGateway(false);
                            }
                            if (jsonObjectChild.has("AutoPinCodeDetection")) {
                                defaultValue = jsonObjectChild.getBoolean("AutoPinCodeDetection");
                                mBillingInfo.setAutoPincodeDetection(defaultValue);
                            } else {
                                mBillingInfo.setAutoPincodeDetection(false);
                            }

                            if (jsonObjectChild.has("AutoPinCodeVerification")) {
                                defaultValue = jsonObjectChild.getBoolean("AutoPinCodeVerification");
                                mBillingInfo.setAutoPincodeVerification(defaultValue);
                            } else {
                                mBillingInfo.setAutoPincodeVerification(false);
                            }
                            if (jsonObjectChild.has("ItemID")) {

                                mBillingInfo.setItemID(jsonObjectChild.getString("ItemID"));

                            } else {
                                mBillingInfo.setItemID("");
                            }

                            // Discards any country code that setSettingsToObject took from this
                            // entry and restores the stored one, which is then saved back
                            // unchanged.
                            mBillingInfo.setCountryCode(MobileArts_PreferenceData.getStringPref("CountryCode", mContext));
                            // With the full-feature test switch on, every parsed entry marks the
                            // purchase as done in preferences.
                            if(MobileArts_Utility.isTestFullFeature) {
                                MobileArts_PreferenceData.setBooleanPref("purchaseStatus", mContext, true);
                            }


                        } catch (Exception e) {
                            Logcat.e(TAG, "jsonObject Exception: " + e.toString());
                        }
                    }

                }
                // The theme is optional here, unlike in setmBillingInfoFromSettingsJson, and it
                // replaces the theme that isfreelink is read from during the save.
                if (jsonObject.has("ThemeNew")) {
                    mBillingInfo.setThemenew(new ThemeNew().getThemeFromJson(jsonObject.getJSONObject("ThemeNew")));
                }


                // Saves even when the array is empty, in which case only the current singleton
                // values are written.
                saveSharedPreferences(mContext);
                billing = mBillingInfo;

            } catch (JSONException exception) {
                Logcat.e(TAG, "JSONException Exception: " + exception.toString());
            }
        }

        return billing;
    }

    /**
     * Persists the singleton into preferences. It does nothing while the singleton is null.
     */
    public static void saveSharedPreferences(Context context) {
        if (mBillingInfo != null) {

            try {
                Logcat.e(TAG, "saveSharedPreferences KEY_SMS_NUMBER: " + mBillingInfo.getPINCODE_SenderID());

                // Each string is written only when non-empty, so a blank or missing value never
                // erases an earlier stored one.
                if (mBillingInfo.getPINCODE_SenderID() != null && mBillingInfo.getPINCODE_SenderID().length() > 0) {

                    // The PIN code sender id is stored under "SMSNumber". getInstance does not
                    // reload it, so it lives in memory only after a parse.
                    MobileArts_PreferenceData.setStringPref("SMSNumber", context, mBillingInfo.getPINCODE_SenderID());
                }
                if (mBillingInfo.getBillingPhoneNumber() != null && mBillingInfo.getBillingPhoneNumber().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("BillingNumber", context, mBillingInfo.getBillingPhoneNumber());
                }
                if (mBillingInfo.getMode() != null && mBillingInfo.getMode().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("Mode", context, mBillingInfo.getMode());
                }
                if (mBillingInfo.getPLMN() != null && mBillingInfo.getPLMN().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("key_plmn", context, mBillingInfo.getPLMN());
                }
                if (mBillingInfo.getCountryCode() != null && mBillingInfo.getCountryCode().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("CountryCode", context, mBillingInfo.getCountryCode());
                }

                if (mBillingInfo.getSMSPrefix() != null && mBillingInfo.getSMSPrefix().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("SMSPrefix", context, mBillingInfo.getSMSPrefix());
                }
                if (mBillingInfo.getDisclaimer() != null && mBillingInfo.getDisclaimer().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("Disclaimer", context, mBillingInfo.getDisclaimer());
                }
                if (mBillingInfo.getStartupMode() != null && mBillingInfo.getStartupMode().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("StartupMode", context, mBillingInfo.getStartupMode());
                }
                if (mBillingInfo.getChargingDisclaimer() != null && mBillingInfo.getChargingDisclaimer().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("ChargingDisclaimer", context, mBillingInfo.getChargingDisclaimer());
                }
                if (mBillingInfo.getID_SDK_VENDOR() != null && mBillingInfo.getID_SDK_VENDOR().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("idSdkVendor", context, mBillingInfo.getID_SDK_VENDOR());
                }

                if (mBillingInfo.getUnsubway() != null && mBillingInfo.getUnsubway().length() > 0) {
                    MobileArts_PreferenceData.setStringPref("Unsubway", context, mBillingInfo.getUnsubway());
                }
                // The two flags are written unconditionally, so a parse that lacked them stores
                // false.
                MobileArts_PreferenceData.setBooleanPref("autopincodedetection", context, mBillingInfo.autoPincodeDetection);
                MobileArts_PreferenceData.setBooleanPref("autopincodeverification", context, mBillingInfo.autoPincodeVerification);

                // Kept last because a null theme or free-link object throws here. The exception is
                // caught after every earlier preference has already been written.
                MobileArts_PreferenceData.setBooleanPref("isfreelink", context, mBillingInfo.getThemenew().getmFreeLink().ismShow());
            } catch (Exception e) {
                Logcat.e(TAG, "saveSharedPreferences Exception: " + e.toString());
            }
        }
    }
}
