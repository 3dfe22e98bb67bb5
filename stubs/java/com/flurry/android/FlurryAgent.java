// Stand-in for the Flurry analytics SDK's FlurryAgent; keeps what it is given in memory so a run can read it.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Every logged event, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** Names given to endTimedEvent, oldest first. */
    public static final List<String> endedTimedEvents = Collections.synchronizedList(new ArrayList<String>());
    public static volatile String apiKey;
    public static volatile boolean logEnabled;
    public static volatile String userId;
    public static volatile int pageViews;
    public static volatile int sessionsStarted;
    public static volatile int sessionsEnded;

    private FlurryAgent() {
    }

    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = Collections.unmodifiableMap(params);
            this.timed = timed;
        }

        @Override
        public String toString() {
            return name + params + (timed ? " timed" : "");
        }
    }

    public static final class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.apiKey = apiKey;
        }
    }

    public static void setUserId(String userId) {
        FlurryAgent.userId = userId;
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        events.add(new Event(eventName,
                params == null ? new HashMap<String, String>() : new HashMap<String, String>(params), timed));
    }

    public static void logEvent(String eventName, boolean timed) {
        events.add(new Event(eventName, new HashMap<String, String>(), timed));
    }

    public static void endTimedEvent(String eventName) {
        endedTimedEvents.add(eventName);
    }

    public static synchronized void onPageView() {
        pageViews++;
    }

    public static synchronized void onStartSession(Context context) {
        sessionsStarted++;
    }

    public static synchronized void onEndSession(Context context) {
        sessionsEnded++;
    }
}
