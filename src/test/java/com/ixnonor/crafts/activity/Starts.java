package com.ixnonor.crafts.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


/**
 * What the system does with the activities the app starts: Robolectric only records them.
 */
final class Starts {
    private Starts() {
    }

    /** Waits (idling the main looper) for the next activity the app starts. */
    static Intent next() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        com.ixnonor.crafts.MainLooper.idleUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return found[0];
    }

    static void idleFor(long ms) {
        com.ixnonor.crafts.MainLooper.idleFor(ms);
    }
}
