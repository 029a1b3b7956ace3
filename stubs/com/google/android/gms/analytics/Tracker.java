// Stand-in for the Google Analytics SDK: a tracker that keeps the current screen name and a list
// of the hits sent, and logs them. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records the hit, with the current screen name added under "screenName".
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screenName", screenName);
        hits.add(hit);
        Log.d(TAG, trackingId + " hit: " + hit);
    }

    /**
     * Returns a copy of the hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }

    /**
     * In the SDK these three switch exception reporting, advertising-id collection and automatic
     * screen tracking; here each only logs the flag.
     */
    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, "Exception reporting: " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.d(TAG, "Advertising id collection: " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(TAG, "Auto activity tracking: " + enable);
    }
}
