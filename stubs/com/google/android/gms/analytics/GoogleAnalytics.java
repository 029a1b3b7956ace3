// Stand-in for the Google Analytics SDK: hands out trackers that only record and log what they
// are given. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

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

    /**
     * The SDK dispatches hits on this period; here it is only logged.
     */
    public void setLocalDispatchPeriod(int seconds) {
        Log.d(Tracker.TAG, "Local dispatch period: " + seconds + "s (nothing is dispatched)");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
