package com.ixnonor.crafts;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: applies the saved theme at start and holds the analytics tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Written by the settings theme card: -1 follows the system, 1 light, 2 dark.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("themeOfApp", -1));
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker(this);
        }
        return tracker;
    }
}
