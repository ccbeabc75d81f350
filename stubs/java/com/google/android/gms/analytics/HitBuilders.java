// Stand-in for Google Analytics' HitBuilders (play-services-analytics is not served here). Builds
// the parameter map of a hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** A screen view hit ("&t" = "screenview"); the screen is the tracker's screen name. */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
