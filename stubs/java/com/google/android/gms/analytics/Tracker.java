// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here, and hits
// would go to Google's servers). Each hit given to send is completed with the tracker's tracking
// id ("&tid") and current screen name ("&cd") and kept in memory, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null)
            hit.put("&cd", screenName);
        if (params != null)
            hit.putAll(params);
        hits.add(Collections.unmodifiableMap(hit));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHitsEnviados() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
