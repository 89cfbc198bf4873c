package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start command (see README): runs the app under Robolectric as a user opens it. It starts
 * the given activity (default: the launcher, SplashScreen) with string extras, starts every activity
 * of the app that the app starts, as the system would, lets the app's timers and callbacks run, then
 * prints the foreground activity and the texts on its screen and writes a PNG screenshot.
 * Properties: app.activity, app.extras (key=value,key=value), app.seconds, app.screenshot.
 * Not part of the test suite (surefire excludes it); the stand-in server is started for the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws Exception {
        // the host's media info for the app's sounds (placeholder tones of 400 ms)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        String name = System.getProperty("app.activity", "com.ixnonor.crafts.activity.SplashScreen");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        List<Activity> started = new ArrayList<>();
        try (StandIn server = StandIn.start(null)) {
            started.add(start(intent));
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 6);
            while (System.currentTimeMillis() < end) {
                MainLooper.idleFor(50);
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() == null) {
                        System.out.println("app started an outside intent: " + next);
                    } else {
                        started.add(start(next));
                    }
                }
            }
            System.out.println("stand-in answered:");
            server.log.forEach(l -> System.out.println("  " + l));
        }
        Activity top = started.get(started.size() - 1);
        for (Activity a : started) {
            if (!a.isFinishing()) {
                top = a;
            }
        }
        System.out.println("foreground activity: " + top.getClass().getName() + " (title: " + top.getTitle() + ")");
        View root = top.getWindow().getDecorView();
        printTexts(root);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top of it:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String file = System.getProperty("app.screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent.getComponent().getClassName() + " " + intent.getExtras());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
