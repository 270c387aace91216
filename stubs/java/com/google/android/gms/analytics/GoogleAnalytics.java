// Stand-in for Google Analytics v4 (play-services-analytics-impl), which no registry serves: hands
// out Trackers that keep their hits in memory; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId: the tracker's settings xml (R.xml.tracker); the stand-in needs none of them. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
