/*
 * Opens ExerciseFinishActivity with workout figures seeded in the shared preferences and checks
 * what the finish screen does with them. The checks cover the finished-days list it rewrites, the
 * day ticks and week label, the time and calorie totals, the confetti and end-of-day track,
 * sharing a screen capture and going back home. finish writes the figures, starts the screen with
 * a pack name and keeps its controller in opened, and closeTheScreens closes every one of them
 * after each test. soundsOfTheHost runs first so the media players the screen creates can be
 * prepared.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishTest {
    /**
     * One tick view per day of a week, in day order; ticks counts how many are visible.
     */
    static final int[] TICKS = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.dayFourTick, R.id.dayFiveTick,
            R.id.daySixTick, R.id.daySevenTick};

    /**
     * Every screen opened by finish, so each is closed after the test even when an assert fails.
     */
    final List<ActivityController<ExerciseFinishActivity>> opened = new ArrayList<>();

    @After
    public void closeTheScreens() {
        // Closing takes each remaining screen through the rest of its lifecycle after the test.
        opened.forEach(ActivityController::close);
    }

    /**
     * Every data source gets a 400 ms track with no preparation delay; Robolectric's player shadow
     * must know a source's media info before it can prepare it, and the confetti test relies on
     * prepare finishing at once.
     */
    @Before
    public void soundsOfTheHost() {
        // the host's media info for the placeholder sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    ActivityController<ExerciseFinishActivity> finish(String pack, int day, long seconds, float met) {
        // Written before setup so the screen finds them when it is created: dateClicked is the
        // finished day, totalWorkoutTime is in seconds, and metValueSum feeds the calorie figure.
        Starts.prefs().edit().putInt("dateClicked", day).putLong("totalWorkoutTime", seconds).putFloat("metValueSum", met).apply();
        Intent intent = new Intent(Starts.app(), ExerciseFinishActivity.class);
        intent.putExtra("pack_name", pack);
        // setup runs create, start and resume, so the views are filled in by the time the test
        // reads them.
        ActivityController<ExerciseFinishActivity> controller = Robolectric.buildActivity(ExerciseFinishActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    static String text(ExerciseFinishActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int ticks(ExerciseFinishActivity a) {
        int n = 0;
        for (int id : TICKS) {
            n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theFinishedDayReplacesOnlyAnEarlierDayOfTheSamePack() throws Exception {
        // Two stored entries: Abs Advanced shares the Abs prefix but is a different pack, so only
        // the exact Abs entry at index 1 may take day 3, which keeps the length at 2 and the order
        // unchanged.
        Starts.prefs().edit().putString("finishedData", "[{\"finishCatName\":\"Abs Advanced\",\"finishDay\":2},"
                + "{\"finishCatName\":\"Abs\",\"finishDay\":2}]").apply();
        ExerciseFinishActivity a = finish("Abs", 3, 45, 12.5f).get();
        JSONArray data = new JSONArray(Starts.prefs().getString("finishedData", ""));
        assertEquals(2, data.length());
        assertEquals("Abs Advanced", data.getJSONObject(0).getString("finishCatName"));
        assertEquals(3, data.getJSONObject(1).getInt("finishDay"));
        // Day 3 of the first week gives three ticks.
        assertEquals(3, ticks(a));
        assertEquals("Abs week 1", text(a, R.id.textViewPack));
    }

    @Test
    public void ticksAndWeeksFollowTheLargestDay() {
        ExerciseFinishActivity seventh = finish("Legs", 7, 45, 0).get();
        assertEquals(7, ticks(seventh));
        assertEquals("Legs week 1", text(seventh, R.id.textViewPack));
        // The cases fit ticks = (day - 1) % 7 + 1 and week = (day - 1) / 7 + 1: day 7 gives 7
        // ticks in week 1, and day 9 gives (8 % 7) + 1 = 2 ticks in week 2.
        ExerciseFinishActivity ninth = finish("Arms", 9, 45, 0).get();
        assertEquals(2, ticks(ninth));
        assertEquals("Arms week 2", text(ninth, R.id.textViewPack));
    }

    @Test
    public void totalsInSecondsOrWholeMinutesAndRoundedCalories() {
        // Under a minute, the total stays in seconds, 45 with Sec total; 12.5 calories shows as
        // 13, so halves round up.
        ExerciseFinishActivity shortOne = finish("Abs", 1, 45, 12.5f).get();
        assertEquals("45", text(shortOne, R.id.totalWorkoutTime));
        assertEquals("Sec total", text(shortOne, R.id.minTotal));
        assertEquals("13", text(shortOne, R.id.caloriesBurned));
        // 125 seconds shows as whole minutes, 2, so the 5 leftover seconds are dropped.
        ExerciseFinishActivity longOne = finish("Abs", 1, 125, 3.2f).get();
        assertEquals("2", text(longOne, R.id.totalWorkoutTime));
        assertEquals("Min total", text(longOne, R.id.minTotal));
        assertEquals(View.VISIBLE, longOne.findViewById(R.id.totalCalorieLayout).getVisibility());

        // In French, the time and calorie layouts are hidden; the default locale is changed before
        // the screen is built so it applies at creation.
        Locale.setDefault(Locale.FRENCH);
        ExerciseFinishActivity french = finish("Abs", 1, 125, 3.2f).get();
        assertEquals(View.GONE, french.findViewById(R.id.totalCalorieLayout).getVisibility());
        assertEquals(View.GONE, french.findViewById(R.id.totalTimeLayout).getVisibility());
    }

    @Test
    public void confettiApplauseThenTheEndOfDayTrackUntilStopped() {
        ActivityController<ExerciseFinishActivity> controller = finish("Abs", 1, 45, 0);
        ExerciseFinishActivity a = controller.get();
        // Confetti is already running right after setup.
        assertTrue(((nl.dionsegijn.konfetti.KonfettiView) a.findViewById(R.id.viewKonfetti)).getActiveSystems().size() > 0);
        ShadowMediaPlayer track = shadowOf(a.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.PREPARED, track.getState());
        // At first the track is only prepared; it is still waiting at 6200 ms and has started by
        // 6400 ms, so its start delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
        assertEquals(ShadowMediaPlayer.State.PREPARED, track.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.STARTED, track.getState());
        // Pausing and stopping the screen stops the track; the controller is then dropped from
        // opened, so closeTheScreens leaves it alone.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, track.getState());
        opened.remove(controller);
    }

    @Test
    public void shareSendsTheCapturedScreenAfterAskingForStorage() {
        ExerciseFinishActivity a = finish("Abs", 1, 45, 0).get();
        a.findViewById(R.id.shareCardView).performClick();
        // Share first asks for storage with request code 12; the answer is delivered by hand
        // below.
        assertEquals(12, shadowOf(a).getLastRequestedPermission().requestCode);
        // the system's answer: refused, as newer Android versions always do; the app's cache needs none
        a.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Even after a refusal, the share chooser is started.
        assertEquals(Intent.ACTION_CHOOSER, Starts.next().getAction());

        // With the permission granted, a second click shares at once, and the chooser wraps the
        // send intent.
        shadowOf(Starts.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.shareCardView).performClick();
        Intent chooser = Starts.next();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=animedrawing.tutorial.stepbystep"));
        // The capture is written to my_images in the external cache and offered through the app's
        // content provider, with read access granted to the receiver.
        assertEquals(Uri.parse("content://animedrawing.tutorial.stepbystep.my.package.name.provider/my_images/Image_123.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(a.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        // The done button is visible after sharing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.doneCardView).getVisibility());
    }

    @Test
    public void doneReturnsToMainActivity() {
        ExerciseFinishActivity a = finish("Abs", 1, 45, 0).get();
        a.findViewById(R.id.doneCardView).performClick();
        Intent main = Starts.next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromNotification", false));
        // Compares all flags, so the intent carries exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
    }
}
