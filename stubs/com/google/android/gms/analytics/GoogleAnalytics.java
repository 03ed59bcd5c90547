// Stand-in for Google Analytics (play-services-analytics, not served by any registry): hands out
// trackers (see Tracker); nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The configuration resource is not read; it only names the tracker. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
