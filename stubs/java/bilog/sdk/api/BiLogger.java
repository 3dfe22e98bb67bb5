// Stand-in for the BI logging SDK's BiLogger; keeps the events it is sent in memory so a run can read them.
package bilog.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BiLogger {
    /** Every event sent after init, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static volatile Context context;

    private BiLogger() {
    }

    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return name + params;
        }
    }

    public static void init(Context context) {
        BiLogger.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** False (and nothing kept) before init. */
    public static boolean sendEvent(String eventName, Map<String, String> params) {
        if (context == null) {
            return false;
        }
        events.add(new Event(eventName,
                params == null ? new HashMap<String, String>() : new HashMap<String, String>(params)));
        return true;
    }
}
