/*
 * Robolectric checks of MainActivity's main screen. They cover bottom tabs and the navigation
 * controller following each other, the courses page after rotation or recreation, the tablet side
 * menu, menu items chosen from prefs, back handling with its exit dialog, the premium offer
 * started on resume, and the webview extra. page() is the shared way to find the page on screen:
 * it idles briefly, then returns the primary navigation fragment inside main_content_fragment.
 * splashShown is set before every test so MainActivity is built as after the splash.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.fragment.newHome.NewHome;
import com.ixnonor.crafts.fragment.settings.SettingsFragment;
import com.ixnonor.crafts.fragment.webview.WebPageFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void noSplashMessage() {
        MainActivity.splashShown = true;
    }

    /**
     * Idling first lets pending navigation transactions commit. The courses and articleRead
     * destinations show a plain Fragment, which is why some tests compare the exact class.
     */
    static Fragment page(MainActivity main) {
        Starts.idleFor(50);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void tabsShowTheirPagesAndFollowTheNavControllerBothWays() {
        MainActivity main = Starts.main(null);
        BottomNavigationView tabs = main.findViewById(R.id.nav_view_athul);

        // Each tab selection must swap the page; articleRead yields exactly Fragment, not a
        // subclass.
        tabs.setSelectedItemId(R.id.newHome);
        assertTrue(page(main) instanceof NewHome);
        tabs.setSelectedItemId(R.id.settingsFragment2);
        assertTrue(page(main) instanceof SettingsFragment);
        tabs.setSelectedItemId(R.id.articleRead);
        assertEquals(Fragment.class, page(main).getClass());

        // The other direction: navigating in code must move the tab selection, which the test
        // checks only after idling.
        main.navController.navigate(R.id.newHome);
        Starts.idleFor(50);
        assertEquals(R.id.newHome, tabs.getSelectedItemId());
    }

    /**
     * Courses means a plain Fragment page, visible tabs, and both the tab selection and the
     * navigation controller on dietListFragment.
     */
    static void assertOnCourses(MainActivity main) {
        BottomNavigationView tabs = main.findViewById(R.id.nav_view_athul);
        assertEquals(Fragment.class, page(main).getClass());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(R.id.dietListFragment, tabs.getSelectedItemId());
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void turningThePhoneKeepsTheTabBarOnCourses() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to landscape and applying the change must still leave the activity on courses
        // with its tab bar shown.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        assertOnCourses(main.get());
    }

    @Test
    public void recreatedOnTheSettingsTabTheTabAndPageAgree() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view_athul)).setSelectedItemId(R.id.settingsFragment2);
        Starts.idleFor(50);
        // After recreation from the settings tab, the activity is expected back on courses with
        // the tab and the page agreeing, not on settings.
        main.recreate();
        assertOnCourses(main.get());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletShowsTheAthulSideMenuOnCourses() {
        MainActivity main = Starts.main(null);
        NavigationView side = main.findViewById(R.id.navigation_view_athul);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(side, false);
        Starts.idleFor(500);
        assertEquals(View.VISIBLE, side.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_view_athul).getVisibility());
        assertTrue(side.getMenu().findItem(R.id.dietListFragment).isChecked());
        // These three destinations are expected to be missing from the tablet side menu here.
        assertNull(side.getMenu().findItem(R.id.newTrackHomeFragment));
        assertNull(side.getMenu().findItem(R.id.searchFragment2));
        assertNull(side.getMenu().findItem(R.id.groupingFragment));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void groupsStayOnlyWithAtLeastOneHomeGroup() {
        // Only the fourth data, with a non-empty home.groups array, keeps the grouping item. An
        // empty array, a home object without groups, and data without home all remove it, and the
        // message names the data that failed.
        String[] datas = {"{\"home\":{\"groups\":[]}}", "{\"home\":{}}", "{\"other\":1}", "{\"home\":{\"groups\":[{\"id\":1}]}}"};
        for (int i = 0; i < datas.length; i++) {
            Starts.prefs().edit().putString("groupingDatas", datas[i]).apply();
            Menu side = ((NavigationView) Starts.main(null).findViewById(R.id.navigation_view_athul)).getMenu();
            assertEquals(datas[i], i == 3, side.findItem(R.id.groupingFragment) != null);
        }
    }

    @Test
    public void menuRulesFollowThePrefs() {
        Menu menu = ((BottomNavigationView) Starts.main(null).findViewById(R.id.nav_view_athul)).getMenu();
        assertNull(menu.findItem(R.id.communityFragment));
        assertNotNull(menu.findItem(R.id.articleRead));

        // Both prefs change together, so the test only shows the combined effect: community
        // appears, articleRead goes, and courses stay.
        Starts.prefs().edit().putBoolean("showNewAndHot", true).putString("languageset", "fr").apply();
        menu = ((BottomNavigationView) Starts.main(null).findViewById(R.id.nav_view_athul)).getMenu();
        assertNotNull(menu.findItem(R.id.communityFragment));
        assertNull(menu.findItem(R.id.articleRead));
        assertNotNull(menu.findItem(R.id.dietListFragment));
    }

    @Test
    public void backReturnsToCoursesThenAsksBeforeExiting() {
        MainActivity main = Starts.main(null);
        BottomNavigationView tabs = main.findViewById(R.id.nav_view_athul);
        tabs.setSelectedItemId(R.id.settingsFragment2);
        Starts.idleFor(50);

        // The first back from settings returns to courses instead of leaving.
        main.onBackPressed();
        Starts.idleFor(50);
        assertEquals(R.id.dietListFragment, tabs.getSelectedItemId());
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());

        // The second back, now on courses, asks before exiting. The negative button dismisses the
        // dialog and keeps the activity, and a later positive answer finishes it.
        main.onBackPressed();
        Starts.idleFor(50);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Starts.idleFor(50);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Starts.idleFor(50);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Starts.idleFor(50);
        assertTrue(main.isFinishing());
    }

    @Test
    public void showPremiumOpensTheOfferOnceOnResume() {
        // The showPremium flag is cleared once the offer has opened, and the buy source is
        // recorded.
        Starts.prefs().edit().putBoolean("showPremium", true).apply();
        Starts.main(null);
        Intent offer = Starts.next();
        assertEquals(OnBoardingMainActivity.class.getName(), offer.getComponent().getClassName());
        assertFalse(Starts.prefs().getBoolean("showPremium", true));
        assertEquals("BuyPremiumIntentMainActivity", Starts.prefs().getString("PremiumBuyFrom", ""));
    }

    @Test
    public void theWebviewExtraShowsThePageWithItsTitle() {
        // With params true, query parameters are appended. Only the start of the URL is checked,
        // so anything after version=1 is not tested, and the title comes from the args.
        Bundle args = new Bundle();
        args.putString("url", "https://feeds.example/refer");
        args.putString("title", "Refer friends");
        args.putBoolean("params", true);
        Intent intent = new Intent();
        intent.putExtra("fragment", "webview");
        intent.putExtra("args", args);
        MainActivity main = Starts.main(intent);

        Fragment page = page(main);
        assertTrue(page instanceof WebPageFragment);
        String loaded = shadowOf((WebView) page.getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://feeds.example/refer?appname=animedrawing.tutorial.stepbystep&lang=en&version=1"));
        assertEquals("Refer friends", main.getTitle().toString());

        // The intent gets the bundle again so that it carries params false; the page must then
        // load the url unchanged.
        args.putBoolean("params", false);
        intent.putExtra("args", args);
        assertEquals("https://feeds.example/refer", shadowOf((WebView) page(Starts.main(intent)).getView()).getLastLoadedUrl());
    }
}
