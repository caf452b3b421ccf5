package com.ma.trackingsdk.Utilities;

import android.content.Context;

/**
 * Reads the Play advertising id by reflection, so that the SDK needs no compile-time dependency on
 * Google's ads identifier library.
 */
public class Reflection {

    /** The advertising id, or "" when it can't be read. Not on the main thread. */
    public static String getPlayAdId(Context context) {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            Logcat.e("Reflection", "advertising id not read: " + e.toString());
            return "";
        }
    }
}
