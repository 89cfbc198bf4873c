/*
 * Robolectric checks of the app's start. They cover what SplashScreen does to the saved
 * preferences when it is built with a link extra, the MainActivity start it requests, and the
 * saved language showing up in both activities. Each test builds the splash through splash(),
 * reads the prefs, and takes the recorded start from Starts.next(). Robolectric only records that
 * start, so the test builds MainActivity from the intent itself. MainActivity.splashShown is set
 * true before each such build.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.Starts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The link extra is put even when empty. setup() runs the full create, start and resume
     * sequence, so the asserts that follow see what those callbacks did.
     */
    static ActivityController<SplashScreen> splash(String link) {
        Intent intent = new Intent(Starts.app(), SplashScreen.class);
        intent.putExtra("link", link);
        return Robolectric.buildActivity(SplashScreen.class, intent).setup();
    }

    @Test
    public void splashClearsTheCourseAndOpensMainActivityOnCoursesWithTheLink() {
        // The course id is "7", so the course keys are currentCourseId, dietListJson_7,
        // currentCourseIdPos and currentCourseName. The bare "dietListJson_" belongs to no id here
        // and is expected to survive.
        Starts.prefs().edit().putString("currentCourseId", "7").putString("dietListJson_7", "[]").putInt("currentCourseIdPos", 2)
                .putString("currentCourseName", "Basics").putString("dietListJson_", "kept").apply();
        ActivityController<SplashScreen> splash = splash("http://deeplink.example/article/5");
        for (String key : new String[]{"currentCourseId", "dietListJson_7", "currentCourseIdPos", "currentCourseName"}) {
            assertFalse(key, Starts.prefs().contains(key));
        }
        assertEquals("kept", Starts.prefs().getString("dietListJson_", ""));
        assertTrue(Starts.prefs().getBoolean("changeLogShown", false));

        // Idles the main looper for up to ten seconds until the splash's start of MainActivity is
        // recorded.
        Intent next = Starts.next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://deeplink.example/article/5", next.getStringExtra("link"));
        MainActivity.splashShown = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view_athul);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(R.id.dietListFragment, tabs.getSelectedItemId());
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
        // Gives the splash 2.5 seconds of real and looper time before checking that it has
        // finished, so work it posts with a delay has come due.
        Starts.idleFor(2500);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void anEmptyLinkIsNotForwardedAndNoCourseIdClearsTheBareKey() {
        // With no currentCourseId saved, the only course key is the bare "dietListJson_", which
        // this time is expected to be removed.
        Starts.prefs().edit().putString("dietListJson_", "[]").apply();
        splash("");
        assertFalse(Starts.prefs().contains("dietListJson_"));
        // An empty link is not passed on to MainActivity as an extra.
        assertFalse(Starts.next().hasExtra("link"));
    }

    /**
     * Language of the first locale in the activity's resource configuration.
     */
    static String language(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void theSavedLanguageIsAppliedToSplashAndMainActivity() {
        // The same value goes into the package-named prefs and the default prefs, so the test
        // holds whichever of the two files the app reads.
        Starts.prefs().edit().putString("languageset", "fr").apply();
        PreferenceManager.getDefaultSharedPreferences(Starts.app()).edit().putString("languageset", "fr").apply();
        assertEquals("fr", language(splash("").get()));
        MainActivity.splashShown = true;
        assertEquals("fr", language(Robolectric.buildActivity(MainActivity.class, Starts.next()).setup().get()));
    }
}
