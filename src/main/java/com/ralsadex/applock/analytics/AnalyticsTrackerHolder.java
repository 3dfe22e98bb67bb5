/*
 * Creates the shared Tracker lazily on first request; synchronized, so concurrent first calls
 * still produce only one instance.
 */
package com.ralsadex.applock.analytics;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's one Google Analytics tracker.
 */
public class AnalyticsTrackerHolder {
    private static Tracker tracker;

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
