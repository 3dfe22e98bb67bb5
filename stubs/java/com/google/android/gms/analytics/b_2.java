// Stand-in for Google Analytics' HitBuilders, as the app's obfuscated code calls it (b_2, with b_3 the screen-view builder).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    /** Screen-view hit builder. */
    public static class b_3 {
        /** Builds the hit. */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
