/*
 * Holds the shared constants of the payment code: endpoint URLs, key names, billing mode values
 * and integer codes for when a consent-gateway step applies. Most endpoint URLs are built by
 * appending a page name to one base address. Many end in "?" so callers can append query
 * parameters directly. The string keys name preferences, JSON fields or request parameters used
 * elsewhere.
 */
package com.ma.paymentsdk.objects;

public class MobileArts_Constants {

    /**
     * The base ends with "/" so each derived constant only appends a page name. Changing this one
     * value moves every endpoint built from it.
     */
    public static final  String SERVER_AUTH_URL = "http://sdkhost.example/API/Auth/Payment/";
    public static final  String LOOKUP = SERVER_AUTH_URL + "LookUP.aspx?";
    public static final  String GET_PAYMENT_INFO_URL = SERVER_AUTH_URL + "GetPaymentInfo.aspx?";
    public static final  String GET_GOOGLEWALLET_URL = SERVER_AUTH_URL + "GetGoogleWallet.aspx?";
    public static final  String GET_GOOGLEWALLET_CALLBACK_URL = SERVER_AUTH_URL + "GoogleWalletCallBack.aspx?";
    /**
     * Callers append "key=value" pairs straight after the "?". For example, the unsubscribe dialog
     * builds UNSUBWAY_VIEWER_URL + "country=" + code + "&langcode=" + lang, and so on.
     */
    public static final  String UNSUBWAY_VIEWER_URL = SERVER_AUTH_URL + "UnsubWay.aspx?";
    public static final  String GET_SETTINGS_URL = SERVER_AUTH_URL + "GetSettings.aspx?";
    /**
     * These endpoints use a separate host and are not built from SERVER_AUTH_URL. Only some of
     * them end in "?", so callers must add their own separator where it is missing.
     */
    public static final  String GET_IP_OPERATOR = "https://trk.sdkhost.example/mobibox/apis/checkdevice";
    public static final  String DUMP_ERROR_API_URL = "https://trk.sdkhost.example/mobibox/apis/dumperror-sdks?";
    public static final  String GET_COUNTRY_INFO = "https://trk.sdkhost.example/GetCountryInfo";
    public static final  String PARSE_MESSAGEG_URL = "https://trk.sdkhost.example/ParsePincode?";
    public static final  String CORRECT_MOBILE_NUMBER_URL = SERVER_AUTH_URL + "CorrectMobileNumber.aspx?";
    public static final  String PAYMENTACTIONS = SERVER_AUTH_URL + "PaymentActions.aspx?";
    public static final  String TERMSURL = "http://sdkhost.example/TermsAndConditions?";
    public static final  String PRIVACYURL = "http://sdkhost.example/PrivacyPolicy?";
    /**
     * From here on the strings are names rather than addresses. The dialogs use UNSUBWAY as the
     * preference key for URL-encoded unsubscribe HTML.
     */
    public static final  String KEYWORD                             = "Keyword";
    public static final  String SERVICEID                           = "serviceid";
    public static final  String SMS_OPTOUT_SHORT_CODE               = "SMS_OptOut_Short_code";
    public static final  String SMS_OPTIN_SHORT_CODE               = "SMS_OptIn_Short_code";
    public static final  String PINCODE_SENDER_ID                    = "PINCODE_SenderID";


    /**
     * MODE and BILLING are key names. The four constants after them are the billing mode values.
     */
    public static final  String MODE = "BillingMode";
    public static final  String BILLING = "billing";
    public static final  String DIRECT_BILLING_MODE = "DCB";
    public static final  String MT_BIILING_MODE = "MTBilling";
    public static final  String MO_BIILING_MODE = "MO";
    public static final  String GOOGLE_WALLET_BIILING_MODE = "GoogleWallet";

    public static final  String LANGUAGE = "langcode";
    public static final  String USERCOUNTRY = "UserCountry";
    public static final  String USERCOUNTRYCODE = "UserCountryCode";
    public static final  String DEVICEID = "deviceid";
    public static final  String UNSUBWAY = "Unsubway";
    public static final  String BASE64KEY = "base64Key";
    public static final  String PAYMENTDETAILS = "PaymentDetails";
    public static final  String SETTINGS = "Settings";
    public static final  String DISCLAIMER = "Disclaimer";
    public static final  String MIDDLE_DISCLAIMER = "MiddleDisclaimer";
    public static final  String CHARGING_DISCLAIMER = "ChargingDisclaimer";
    public static final  String VCODE_CHARGING_DISCLAIMER = "VcodeChargingDisclaimer";
    public static final  String VCODE_DISCLAIMER = "VcodeDisclaimer";

    public static final  String RESULT = "Result";
    public static final  String ERROR = "Error";
    public static final  String PHONE_NUMBER_FROM_API = "Mobile";
    public static final  String PLMN = "PLMN";
    public static final  String CORRECTED_NUMBER = "CorrectedNumber";
    public static final  String STARTUPMODE = "StartupMode";
    public static final  String InsideApp = "InsideApp";

    public static final  String ITEMID = "ItemID";
    public static final  String ID_SDK_VENDOR = "IDSDKVendor";

    public static final  String CG_URL = "CGURL";
    public static final  String FROMWHERE = "FromWhere";
    public static final  String CG_TYPE = "CGType";
    public static final  String CONSENT_GATEWAY = "ConsentGateway";
    public static final  String AUTO_PINCODE_DETECTION = "AutoPinCodeDetection";
    public static final  String AUTO_PINCODE_VERIFICATION = "AutoPinCodeVerification";

    /**
     * Four distinct codes, 1 to 4, for when the consent-gateway step applies. Code that tests a CG
     * type should compare against these constants rather than the literal numbers.
     */
    public static final int NO_CG = 1;
    public static final int CG_On_Load = 2;
    public static final int CG_On_OTP = 3;
    public static final int CG_On_VCODE = 4;

    /**
     * Unlike the other constants, this field is not final, so it can be reassigned at runtime.
     * Every later reader then sees the new value.
     */
    public static String SDK_VERSION = "8";
    /**
     * Vendor identifiers are kept as strings, "1" and "2", so they can be placed straight into
     * URLs or preferences.
     */
    public static final String MOBIBOX_SDK_ID = "1";
    public static final String GLOBALCHARGE_SDK_ID = "2";

}
