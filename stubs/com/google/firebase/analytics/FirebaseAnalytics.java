// Stand-in for Firebase Analytics (firebase-analytics): keeps the collection flag on the device and
// writes collected events to the log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics of one application. The collection flag starts from the manifest meta-data
 * {@code firebase_analytics_collection_enabled} (true when absent) and, once set, is kept in
 * shared preferences across launches, as the real library keeps it.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final String PREFS = "com.google.firebase.analytics";
    private static final String KEY_ENABLED = "collection_enabled";

    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Returns the instance of the context's application.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance here; Firebase keeps one instance
        // per process.
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /**
     * Turns collection on or off; events logged while it is off are dropped.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * Whether events are collected now (for tests; the real library has no getter).
     */
    public boolean isAnalyticsCollectionEnabled() {
        return prefs().getBoolean(KEY_ENABLED, manifestDefault());
    }

    /**
     * Logs the event while collection is on.
     */
    public void logEvent(String name, Bundle params) {
        if (!isAnalyticsCollectionEnabled()) {
            return;
        }
        // Logs any name; Firebase drops invalid names, such as ones over 40 characters.
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean manifestDefault() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null
                    || info.metaData.getBoolean("firebase_analytics_collection_enabled", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
