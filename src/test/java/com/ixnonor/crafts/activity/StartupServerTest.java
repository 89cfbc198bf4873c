/*
 * Starts MainActivity against a StandIn server and checks what startup does with the server's
 * answers. These include the splash request and dialog, what clicking the splash records and
 * opens, the daily course refresh and the one-time topic subscription. data builds a payload with
 * one home-page splash. start waits for a new splash.php request and then idles while the image
 * loads. showing reads the activity's dialog field. The static splashShown flag gates the splash
 * across starts, so tests reset or set it before each start.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixnonor.crafts.MainLooper;
import com.ixnonor.crafts.StandIn;
import com.ixnonor.crafts.Starts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class StartupServerTest {
    @Before
    public void aNewProcess() {
        // splashShown is static, so a value left by an earlier test would otherwise hide the
        // splash.
        MainActivity.splashShown = false;
    }

    /**
     * The same target string goes into both url and fragment, unlimited is sent as a quoted
     * string, and image is appended to the images.example base, so a path such as missing/h.png
     * lets a test make the image load fail.
     */
    static String data(String type, String target, String unlimited, String image) {
        return "{\"apps\":{\"animedrawing.tutorial.stepbystep\":{\"splash\":{\"home\":{\"splashes\":[{\"message\":\"Try hands\","
                + "\"image\":\"https://images.example/" + image + "\",\"button\":\"Go\",\"type\":\"" + type + "\",\"url\":\"" + target
                + "\",\"fragment\":\"" + target + "\",\"unlimited\":\"" + unlimited + "\"}]}}}},\"articles\":[]}";
    }

    /** MainActivity's start with the stand-in up: its splash dialog once the image is in, or null. */
    static MainActivity start(StandIn server) {
        // Counting splash.php lines first means the wait below needs a new request, because one
        // server can serve several starts within the same test.
        long before = server.log.stream().filter(l -> l.contains("/splash.php")).count();
        MainActivity main = Starts.main(null);
        MainLooper.idleUntil(() -> server.log.stream().filter(l -> l.contains("/splash.php")).count() > before, 15000);
        // Extra time after the request for the image download and the dialog to appear; a splash
        // whose image fails is never shown.
        Starts.idleFor(1500);
        return main;
    }

    static boolean showing(MainActivity main) {
        // The dialog field is null when no splash was built, hence the null check.
        return main.splashDialog != null && main.splashDialog.isShowing();
    }

    @Test
    public void theFirstLaunchAsksWithPassAndShowsItsSplash() throws Exception {
        try (StandIn server = StandIn.start(null)) {
            MainActivity main = start(server);
            // A first launch should ask for the home page with pass=1.
            assertTrue(server.served("&apppage=home&pass=1"));
            assertTrue(showing(main));
            assertEquals("Welcome! Start with the eyes course", ((TextView) main.splashDialog.findViewById(R.id.textFlash)).getText().toString());
            assertEquals("Start", ((TextView) main.splashDialog.findViewById(R.id.buttonText)).getText().toString());
            // Each default is the opposite of the expected value, so each assert proves that
            // startup wrote the pref.
            assertTrue(Starts.prefs().getBoolean("showAssistant", false));
            assertTrue(Starts.prefs().getBoolean("showNewAndHot", false));
            assertFalse(Starts.prefs().getBoolean("showAds", true));

            main.splashDialog.findViewById(R.id.flashClose).performClick();
            assertFalse(showing(main));
            // Closing with flashClose does not record the splash: messageSplash keeps the default.
            assertEquals("empty", Starts.prefs().getString("messageSplash", "empty"));
        }
    }

    @Test
    public void aClickedSplashComesBackOnlyWhenUnlimited() throws Exception {
        try (StandIn server = StandIn.start(data("display", "", "false", "img/h.png"))) {
            MainActivity main = start(server);
            // The button click records the splash in messageSplash; with unlimited false, that
            // record keeps it from showing on the next start.
            main.splashDialog.findViewById(R.id.flashButton).performClick();
            assertFalse(showing(main));
            assertTrue(Starts.prefs().getString("messageSplash", "").contains("Try hands"));
            MainActivity.splashShown = false;
            assertFalse(showing(start(server)));
        }
        // New server with unlimited true: the splash shows again, even though messageSplash still
        // holds the record from the click above.
        try (StandIn server = StandIn.start(data("display", "", "true", "img/h.png"))) {
            MainActivity.splashShown = false;
            assertTrue(showing(start(server)));
        }
    }

    Intent clickThrough(String type, String target) throws Exception {
        try (StandIn server = StandIn.start(data(type, target, "true", "img/h.png"))) {
            MainActivity.splashShown = false;
            MainActivity main = start(server);
            Starts.nextWithin(10);
            // Clicking the image closes the dialog and starts the target's intent, which
            // Starts.next returns; the server closes only after that intent is taken.
            main.splashDialog.findViewById(R.id.imageFlash).performClick();
            assertFalse(showing(main));
            return Starts.next();
        }
    }

    @Test
    public void urlAndInappSplashesOpenTheirTargets() throws Exception {
        Intent web = clickThrough("url", "https://www.example.org/news");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.org/news", web.getDataString());
        // A url on the deep-link host opens inside the app: for category/hands/Hands the code
        // extra is the segment after category, hands, and the inapp type with its own scheme gives
        // the same.
        assertEquals("hands", clickThrough("url", "https://deeplink.example/category/hands/Hands").getStringExtra("code"));
        assertEquals("hands", clickThrough("inapp", "photoapp://app/category/hands/Hands").getStringExtra("code"));
    }

    @Test
    public void noSplashWhenItsImageFails() throws Exception {
        try (StandIn server = StandIn.start(data("display", "", "true", "missing/h.png"))) {
            assertFalse(showing(start(server)));
        }
    }

    @Test
    public void coursesAreFetchedWhenEmptyThenOnceADay() throws Exception {
        try (StandIn server = StandIn.start(null)) {
            // Set so that no splash is shown; this test is about courses only.
            MainActivity.splashShown = true;
            Starts.main(null);
            // courseVisibility starts empty, which triggers a fetch; the wait ends once the
            // server's course list, with Anime basics, is stored.
            MainLooper.idleUntil(() -> Starts.prefs().getString("courseVisibility", "").contains("Anime basics"), 15000);
            assertTrue(server.served("/app-languages/animedrawing.tutorial.stepbystep?appname="));
            // The app-languages request is served, but appLanguages stays unset.
            assertNull(Starts.prefs().getString("appLanguages", null));

            // Today in the dd-MMM-yyyy pattern of CourseVisibleSeed; a seed equal to today means
            // the courses were already fetched today.
            String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
            Starts.prefs().edit().putString("courseVisibility", "old").putString("CourseVisibleSeed", today).apply();
            Starts.main(null);
            Starts.idleFor(1500);
            // The seed is today, so the old value survives a restart.
            assertEquals("old", Starts.prefs().getString("courseVisibility", ""));
            // An earlier seed makes the next start fetch again and then move the seed to today.
            Starts.prefs().edit().putString("CourseVisibleSeed", "01-Jan-2020").apply();
            Starts.main(null);
            MainLooper.idleUntil(() -> !Starts.prefs().getString("courseVisibility", "").equals("old"), 15000);
            assertEquals(today, Starts.prefs().getString("CourseVisibleSeed", ""));
        }
    }

    @Test
    public void topicsAreSubscribedOnceAndEventsReachTheTracker() {
        // No StandIn here; startup still subscribes to a topic named from the app id plus the
        // language, en by default.
        MainActivity.splashShown = true;
        Starts.main(null);
        assertTrue(Starts.prefs().getBoolean("subscribed", false));
        assertEquals("animedrawing.tutorial.stepbystep_en", Starts.prefs().getString("subscribedTopic", ""));
        Starts.prefs().edit().putString("languageset", "fr").apply();
        // After switching languageset to fr and restarting, the topic stays at _en, so the
        // subscription is made only once.
        Starts.main(null);
        assertEquals("animedrawing.tutorial.stepbystep_en", Starts.prefs().getString("subscribedTopic", ""));
        // Events are checked through log lines under the Tracker tag, here one carrying &ec=Main
        // Activity.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("&ec=Main Activity")));
    }
}
