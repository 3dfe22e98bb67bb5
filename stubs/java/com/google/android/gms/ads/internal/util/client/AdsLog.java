// Stand-in for the Google Mobile Ads client logger, as VideoController calls it; hands on to android.util.Log.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class AdsLog {
    private AdsLog() {
    }

    /** Logs a warning with its cause. */
    public static void w(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
