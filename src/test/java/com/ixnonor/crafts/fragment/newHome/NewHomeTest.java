/*
 * Robolectric tests of the NewHome fragment, reached by starting MainActivity and picking its
 * bottom navigation item. They check the address its WebView loads and the cache mode, the
 * assistant image and voice button, the offline retry dialog, and the home category stored from
 * fetched data. openHome() is the shared entry point: each call starts a fresh MainActivity,
 * stores it in main, and digs the fragment out as the primary navigation fragment of the main
 * content fragment's child manager. Preferences and network state are set before openHome(),
 * because the fragment takes them up while it opens.
 */
package com.ixnonor.crafts.fragment.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.StandIn;
import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import animedrawing.tutorial.stepbystep.R;
import webclient.HomeWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {
    /**
     * The address up to its empty country value. Tests match it with startsWith, so any country
     * and any flags appended after it still pass.
     */
    static final String PAGE = "file:///android_asset/onboarding/newhome.html?appname=animedrawing.tutorial.stepbystep&lang=en&version=1&country=";

    /**
     * The activity of the latest openHome() call, kept for string lookups and the navController.
     */
    MainActivity main;

    NewHome openHome() {
        main = Starts.main(null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view_athul)).setSelectedItemId(R.id.newHome);
        // Lets the navigation transaction and the fragment's view creation run, so the lookup
        // below finds the new fragment in place.
        Starts.idleFor(50);
        return (NewHome) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * A null active network reads as offline. Otherwise a connected Wi-Fi network is installed,
     * and the fragment's connection check sees it on its next call.
     */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) Starts.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void thePageLoadsWithTheDeviceParamsAndTheHomeClient() {
        NewHome home = openHome();
        String url = shadowOf(home.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAGE));
        // Without the night qualifier or a stored plan, neither the dark flag nor a prefs
        // parameter is appended.
        assertFalse(url, url.contains("&dark") || url.contains("&prefs="));
        WebSettings settings = home.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // A first visit loads with LOAD_DEFAULT; compare the second visit checked at the end of
        // this test.
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertTrue(shadowOf(home.webView).getWebViewClient() instanceof HomeWebViewClient);
        // the same page's view made anew, as on a return from the back stack: the same address
        home.getParentFragmentManager().beginTransaction().detach(home).commitNow();
        // commitNow applies each step at once, so webView below already belongs to the rebuilt
        // view.
        home.getParentFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(url, shadowOf(home.webView).getLastLoadedUrl());

        ((BottomNavigationView) main.findViewById(R.id.nav_view_athul)).setSelectedItemId(R.id.settingsFragment2);
        Starts.idleFor(50);
        ((BottomNavigationView) main.findViewById(R.id.nav_view_athul)).setSelectedItemId(R.id.newHome);
        Starts.idleFor(50);
        NewHome again = (NewHome) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Leaving for settings and coming back loads the page with LOAD_CACHE_ELSE_NETWORK instead
        // of LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, again.webView.getSettings().getCacheMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeAndAPlanAreAddedToThePage() {
        // A plan of spaces only counts as no plan, so the address ends with just "&dark".
        Starts.prefs().edit().putString("prefsPlan", "  ").apply();
        assertTrue(shadowOf(openHome().webView).getLastLoadedUrl().endsWith("&dark"));
        Starts.prefs().edit().putString("prefsPlan", "beginner").apply();
        // A real plan follows the dark flag: the address ends "&dark&prefs=beginner".
        assertTrue(shadowOf(openHome().webView).getLastLoadedUrl().endsWith("&dark&prefs=beginner"));
    }

    @Test
    public void theAssistantFollowsItsPrefAndTheScroll() {
        // With showAssistant never stored, the assistant stays hidden; the pref is only taken up
        // by the next open.
        assertEquals(View.GONE, openHome().assistantImageView.getVisibility());
        Starts.prefs().edit().putBoolean("showAssistant", true).apply();
        NewHome home = openHome();
        assertEquals(View.VISIBLE, home.assistantImageView.getVisibility());
        assertEquals(View.VISIBLE, home.voiceFab.getVisibility());

        // A scroll down to 300 hides both views; the 400 ms idle lets the hide animation run, and
        // isOrWillBeHidden also accepts one still in flight.
        home.webView.scrollTo(0, 300);
        Starts.idleFor(400);
        assertEquals(View.GONE, home.assistantImageView.getVisibility());
        assertTrue(home.voiceFab.isOrWillBeHidden());
        // Scrolling back up to 100, short of the top, is enough to show them again.
        home.webView.scrollTo(0, 100);
        Starts.idleFor(400);
        assertEquals(View.VISIBLE, home.assistantImageView.getVisibility());
        assertTrue(home.voiceFab.isOrWillBeShown());
    }

    @Test
    public void theAssistantOpensTheOfferOnlineAndTheDialogOffline() {
        Starts.prefs().edit().putBoolean("showAssistant", true).apply();
        NewHome home = openHome();
        Starts.nextWithin(50);
        home.assistantImageView.performClick();
        Intent offer = Starts.next();
        assertEquals(OnBoardingMainActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("fromRemyAssistant", offer.getStringExtra("fromCardView"));

        // Offline, the same tap shows the no_connection dialog instead of starting the offer.
        network(false);
        home.assistantImageView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // Retry while still offline dismisses this dialog and shows a new one, so the dialog read
        // below must be a different, showing instance.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.idleFor(50);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        network(true);
        // Once online, retry on the second dialog opens the offer screen.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.idleFor(50);
        assertEquals(OnBoardingMainActivity.class.getName(), Starts.next().getComponent().getClassName());
    }

    @Test
    public void theSearchButtonOpensTheSearchPage() {
        NewHome home = openHome();
        Starts.nextWithin(50);
        home.voiceFab.performClick();
        Intent search = Starts.next();
        assertEquals(SecondMainActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("searchFragment", false));
    }

    @Test
    public void offlineThePageWaitsForRetryAndCancelGoesToToday() {
        network(false);
        // The view is found once; the later online retry loads into this same WebView.
        WebView page = openHome().getView().findViewById(R.id.newHome_webView);
        // Offline on open, nothing is loaded at all.
        assertNull(shadowOf(page).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.idleFor(50);
        assertNull(shadowOf(page).getLastLoadedUrl());
        network(true);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.idleFor(50);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(PAGE));

        network(false);
        openHome();
        // The negative button leaves the page for the newTrackHomeFragment destination.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Starts.idleFor(50);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }

    /**
     * Opens the home with homeCategories served inside the app's entry and returns the stored
     * randomCategory. A null argument starts no server, so the fetch fails.
     */
    String randomCategoryFrom(String homeCategories) throws Exception {
        // Clears the value left by an earlier call, so a null result really means nothing was
        // stored.
        Starts.prefs().edit().remove("randomCategory").apply();
        String data = homeCategories == null ? null
                : "{\"apps\":{\"animedrawing.tutorial.stepbystep\":{\"homeCategories\":" + homeCategories + "}},\"articles\":[]}";
        // Java accepts a null resource in try-with-resources and skips its close.
        try (StandIn server = data == null ? null : StandIn.start(data)) {
            openHome();
            // Gives the fetch and the preference write time to finish.
            Starts.idleFor(1500);
            return Starts.prefs().getString("randomCategory", null);
        }
    }

    @Test
    public void oneHomeCategoryIsStoredFromTheServer() throws Exception {
        // Two categories: either one may be picked.
        assertTrue(Arrays.asList("eyes", "faces").contains(randomCategoryFrom("[{\"category\":\"eyes\"},{\"category\":\"faces\"}]")));
        // An entry without a "category" key is skipped, leaving "first" as the only choice.
        assertEquals("first", randomCategoryFrom("[{\"category\":\"first\"},{\"name\":\"no category\"}]"));
        // Both an empty list and a failed fetch leave randomCategory unset.
        assertNull(randomCategoryFrom("[]"));
        assertNull(randomCategoryFrom(null));
    }
}
