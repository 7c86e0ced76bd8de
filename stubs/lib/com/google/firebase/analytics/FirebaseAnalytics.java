// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics needs google-services setup and a
// measurement service that are not to be had here). Nothing leaves the device: events and user properties
// are kept in memory (the last 200 events) and go nowhere else.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final int KEPT = 200;
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        if (events.size() == KEPT) events.remove(0);
        events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name); else userProperties.put(name, value);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public static class Event {
        public static final String SELECT_ITEM = "select_item";

        private Event() {}
    }
}
