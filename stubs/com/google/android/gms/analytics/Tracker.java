// Stand-in for Google Analytics' Tracker (play-services-analytics, not served by any registry):
// keeps each hit it is sent, with the screen name set at the time under "screenName".
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) {
            kept.put("screenName", screenName);
        }
        hits.add(kept);
    }

    /** Read-back for tests: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
