package com.ralsadex.applock.utils;

import android.os.SystemClock;

/**
 * Drops clicks that follow the last accepted one too closely.
 */
public class ClickThrottle {
    private static long lastClickTime = -1;

    /**
     * True when less than intervalMs passed since the last accepted click; otherwise the click is
     * accepted and its time kept.
     */
    public static synchronized boolean isTooFrequent(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (lastClickTime >= 0 && elapsed >= 0 && elapsed < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
