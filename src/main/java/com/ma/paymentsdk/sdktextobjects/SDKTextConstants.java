/*
 * Defines the JSON key names under which the SDK's user-facing messages are looked up.
 * SDKTexts.getSDKTextFromJson reads each message key from a single JSON object.
 */
package com.ma.paymentsdk.sdktextobjects;

public class SDKTextConstants {

    public static final String SDK_TEXTS = "SDKTexts";
    public static final String WELCOME = "Welcome";
    public static final String PLEASE_WAIT = "PleaseWait";
    public static final String SELECT_COUNTRY = "SelectCountry";
    public static final String ALREADY_SUB = "AlreadySub";
    public static final String FAILED_SUB = "FailedSub";
    /**
     * The constant's name is spelled SERVER_CONNECION_ERROR, but the JSON key it holds is
     * "ServerConnectionError".
     */
    public static final String SERVER_CONNECION_ERROR = "ServerConnectionError";
    public static final String INTERNET_CONNECTION_ERROR = "InternetConnectionError";
    public static final String SEND_SMS_PERMISSION = "SendSMSPermission";
    public static final String FULL_VERSION_NOT_ALLOWED = "FullVersionNotAllowed";
    public static final String MISSING_MSISDN = "MissingMSISDN";
    public static final String INVALID_MSISDN = "InvalidMSISDN";
    /**
     * The pincode message is read from the key "MissingCode", so JSON producers must use that
     * spelling, not one matching the constant's name.
     */
    public static final String MISSING_PINCODE = "MissingCode";
    public static final String OK = "OK";
    public static final String CANCEL = "Cancel";

}
