// Stand-in for the Google Mobile Ads client logger, as VideoController calls it (b_2); hands on to android.util.Log.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    /** Logs a warning with its cause. */
    public static void b(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
