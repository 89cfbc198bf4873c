package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixnonor.crafts.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the system does for the app under Robolectric: starts the activities it asks for (Robolectric
 * only records them) and runs its main looper.
 */
public final class Starts {
    private Starts() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    /** Waits (idling the main looper) for the next activity the app starts. */
    public static Intent next() {
        Intent[] found = new Intent[1];
        MainLooper.idleUntil(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        return found[0];
    }

    /** The next started activity within ms, or null. */
    public static Intent nextWithin(long ms) {
        MainLooper.idleFor(ms);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** MainActivity started as SplashScreen starts it, with the given intent's extras. */
    public static MainActivity main(Intent extras) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static void idleFor(long ms) {
        MainLooper.idleFor(ms);
    }
}
