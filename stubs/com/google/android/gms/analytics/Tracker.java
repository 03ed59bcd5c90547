// Stand-in for Google Analytics' Tracker (play-services-analytics, not served by any registry):
// takes the screen name and hits and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
