/*
 * The app keeps its strings in a preferences file separate from the payment SDK's file; the setter
 * writes synchronously with commit().
 */
package com.valledor.fashion.objects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings ("session_id", "language"); an unset one reads "".
 */
public class PreferenceData {
    /**
     * This file name differs from the payment SDK's, so the same key in both files holds separate
     * values.
     */
    private static final String PREFS_NAME = "FashionPref";

    public static String getStringPref(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringPref(String key, Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
