// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): logs each event and keeps it for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private static final List<String> names = new ArrayList<>();
    private static final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle parameters) {
        Bundle copy = parameters == null ? null : new Bundle(parameters);
        Log.i("FA", "Logging event: name=" + name + ", params=" + copy);
        synchronized (names) {
            names.add(name);
            params.add(copy);
        }
    }

    /** Test hook: the parameters of the latest event logged under this name, or null. */
    public static Bundle lastParams(String name) {
        synchronized (names) {
            int i = names.lastIndexOf(name);
            return i < 0 ? null : params.get(i);
        }
    }

    /** Test hook: forgets the logged events. */
    public static void clearLoggedEvents() {
        synchronized (names) {
            names.clear();
            params.clear();
        }
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";

        protected Event() {
        }
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String METHOD = "method";
        public static final String VALUE = "value";

        protected Param() {
        }
    }
}
