/*
 * Each call opens the file through the given context, and both setters use commit(), so values are
 * written synchronously before the call returns.
 */
package com.ma.paymentsdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment SDK's settings, in one SharedPreferences file. An unset string reads "", an unset
 * boolean false.
 */
public class MobileArts_PreferenceData {
    /**
     * The payment screen keeps its flags in this file, such as purchaseStatus, isWaitingForPincode
     * and BillingNumber.
     */
    private static final String PREFS_NAME = "PaymentSDKPref";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(String key, Context context) {
        return getPrefs(context).getString(key, "");
    }

    public static void setStringPref(String key, Context context, String value) {
        // commit() reports success as a boolean, which is ignored here.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPref(String key, Context context) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setBooleanPref(String key, Context context, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
