package com.ralsadex.applock.analytics;

import com.google.android.gms.analytics.d;

/**
 * The app's one Google Analytics tracker.
 */
public class AnalyticsTrackerHolder {
    private static d tracker;

    public static synchronized d getTracker() {
        if (tracker == null) {
            tracker = new d();
        }
        return tracker;
    }
}
