package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (not served in a usable version): hits are logged, not
 * sent.
 */
public class Tracker {
    public Tracker(Context context) {
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "hit " + hit);
    }
}
