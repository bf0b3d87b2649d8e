// Stand-in for Google Analytics (com.google.android.gms.analytics): a tracker that only logs.
// a, b and c are the obfuscated enable*(boolean) switches.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GATracker";
    private final String trackingId;
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enable) {
        Log.d(TAG, "switch a " + enable);
    }

    public void b(boolean enable) {
        Log.d(TAG, "switch b " + enable);
    }

    public void c(boolean enable) {
        Log.d(TAG, "switch c " + enable);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, trackingId + " send " + hit + " " + params);
    }
}
