// Stand-in for Google Analytics' Tracker, as the app's obfuscated code calls it (d);
// keeps the hits it sends in memory so a run can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d {
    /** Every hit sent by any tracker, oldest first; the screen name set at the time is under "&cd". */
    public static final List<Map<String, String>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private volatile String screenName;

    public d() {
    }

    /** Sets the screen name for later hits. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>();
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        sent.putAll(hit);
        hits.add(Collections.unmodifiableMap(sent));
    }
}
