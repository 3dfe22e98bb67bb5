// Stand-in for the AppsFlyer SDK's AppsFlyerLib;
// keeps what it is given in memory so a run can read it.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Dev keys tracking was started with, oldest first. */
    public static final List<String> startedKeys = Collections.synchronizedList(new ArrayList<String>());
    /** Tracked events, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = Collections.unmodifiableMap(values);
        }

        @Override
        public String toString() {
            return name + values;
        }
    }

    /** The instance. */
    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Starts tracking with a dev key. */
    public void startTracking(Application application, String devKey) {
        startedKeys.add(devKey);
    }

    /** Tracks an event; values may be null. */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(new Event(eventName,
                values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values)));
    }
}
