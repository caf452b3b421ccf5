package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's GcmPubSub (play-services-gcm, not served): subscribe keeps the topics of
 * each token in this process; no Google server is asked.
 */
public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();
    private final Map<String, List<String>> topics = new HashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public synchronized void subscribe(String token, String topic, android.os.Bundle extras) {
        if (!topics.containsKey(token)) {
            topics.put(token, new ArrayList<String>());
        }
        topics.get(token).add(topic);
    }

    /** The topics that a token was subscribed to. */
    public synchronized List<String> getTopics(String token) {
        List<String> list = topics.get(token);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
