package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Google's InstanceID (play-services-iid, not served): the members that
 * RegistrationIntentService calls. The token is made from the sender id and an id kept for this
 * install; no Google server is asked.
 */
public class InstanceID {
    private static final String PREFS = "InstanceIdStandIn";
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
