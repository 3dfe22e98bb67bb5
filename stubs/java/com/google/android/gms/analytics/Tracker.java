// Stand-in for Google Analytics' Tracker;
// keeps the hits it sends in memory so a run can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent by any tracker, oldest first; the screen name set at the time is under "&cd". */
    public static final List<Map<String, String>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private volatile String screenName;

    public Tracker() {
    }

    /** Sets the screen name for later hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>();
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        sent.putAll(hit);
        hits.add(Collections.unmodifiableMap(sent));
    }
}
