/*
 * Robolectric tests of the SettingsActivity fragment and of the screens its cards open. Each test
 * builds a fresh activity with open(), sets preferences to pick a state, clicks a card, then
 * checks labels, stored preferences, or the next started intent, which click() returns. Night mode
 * is static AppCompatDelegate state, so setup empties the set of live activity delegates and
 * teardown returns the default to following the system, keeping one test's theme out of the next.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by the latest open(), and used for string lookups.
     */
    SettingsActivity settings;

    @Before
    public void forgetTheActivitiesOfEarlierTests() throws Exception {
        // AppCompat keeps every live activity in a static set and recreates them all on a night
        // mode change; the activities of earlier tests are gone from the screen with their test
        java.lang.reflect.Field active = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        active.setAccessible(true);
        ((java.util.Collection<?>) active.get(null)).clear();
    }

    @After
    public void followTheSystemAgain() {
        // setDefaultNightMode is process-wide, so a mode set by a test would otherwise outlive it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    View open() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Starts.idleFor(50);
        // The fragment's root view; every card and label is found under it.
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container_settings).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a card and returns the intent it starts, read through Starts.next().
     */
    Intent click(View root, int card) {
        Starts.nextWithin(10);
        root.findViewById(card).performClick();
        return Starts.next();
    }

    @Test
    public void labelsOnOpen() {
        View root = open();
        assertEquals("Version 1.0", text(root, R.id.version));
        assertEquals("Auto", text(root, R.id.darkThemearrow));
        assertEquals(settings.getString(R.string.off), text(root, R.id.autoMayarrow));
        // Read with a default of true, a false here shows that opening the screen stored false.
        assertFalse(Starts.prefs().getBoolean("notification", true));
        assertEquals(View.GONE, root.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.newCategory).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.NeedHelpRelative).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.moreappsRelative).getVisibility());
        assertTrue(root.findViewById(R.id.RemoveAds).isEnabled());

        shadowOf(Starts.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // These are set before the second open() because the labels are read when the screen
        // opens.
        Starts.prefs().edit().putInt("themeOfApp", 2).putBoolean("notification", true).putBoolean("purchased", true)
                .putBoolean("multiplelanguages", true).apply();
        root = open();
        assertEquals("Dark", text(root, R.id.darkThemearrow));
        assertEquals(settings.getString(R.string.notify_on), text(root, R.id.autoMayarrow));
        assertEquals(settings.getString(R.string.premium_user), text(root, R.id.RemoveAdsText));
        assertEquals(View.GONE, root.findViewById(R.id.RemoveAdsarrow).getVisibility());
        // For a purchased user the remove-ads card shows the premium label, hides its arrow and is
        // disabled.
        assertFalse(root.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.changelanguage).getVisibility());
    }

    @Test
    public void theThemeCardIsPremiumAndCyclesThroughTheModes() {
        View root = open();
        root.findViewById(R.id.darkTheme).performClick();
        // Without a subscription, the theme card shows the premium gate instead of switching.
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.discovered_premium), shadowOf(gate).getTitle().toString());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OnBoardingMainActivity.class.getName(), Starts.next().getComponent().getClassName());
        // The -1 default here means no theme was stored.
        assertEquals(-1, Starts.prefs().getInt("themeOfApp", -1));

        Starts.prefs().edit().putBoolean("sixMonthSubscribed", true).apply();
        // Starting from unset, clicks store 2, 1, then -1, which are AppCompatDelegate's
        // MODE_NIGHT_YES, MODE_NIGHT_NO and MODE_NIGHT_FOLLOW_SYSTEM, and each is applied as the
        // default mode.
        int[] cycle = {2, 1, -1};
        for (int mode : cycle) {
            // A fresh screen is opened each turn; the stored value carries the cycle forward.
            open().findViewById(R.id.darkTheme).performClick();
            // The 0 default shows that the last step stores -1 explicitly rather than removing the
            // key.
            assertEquals(mode, Starts.prefs().getInt("themeOfApp", 0));
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
        }
        Starts.prefs().edit().putInt("themeOfApp", 2).apply();
        // The mode is reset so only the app's onCreate can restore it: a stored 2 yields
        // MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((AnalyticsApplication) Starts.app()).onCreate();  // the app's next start
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theNotificationsCardToggles() {
        View root = open();
        // Set after opening, so the click sees it.
        Starts.prefs().edit().putBoolean("NotifyPermissionAsked", true).apply();
        root.findViewById(R.id.autoMay).performClick();
        assertTrue(Starts.prefs().getBoolean("notification", false));
        assertEquals(settings.getString(R.string.notify_on), text(root, R.id.autoMayarrow));
        // Turning notifications on also resets NotifyPermissionAsked to false.
        assertFalse(Starts.prefs().getBoolean("NotifyPermissionAsked", true));
        root.findViewById(R.id.autoMay).performClick();
        assertFalse(Starts.prefs().getBoolean("notification", true));
        assertEquals(settings.getString(R.string.notify_off), text(root, R.id.autoMayarrow));
    }

    @Test
    public void cardsOpenTheirScreens() {
        View root = open();
        // The remove-ads click clears this flag, as checked below.
        Starts.prefs().edit().putBoolean("premiumFromSettings", true).apply();
        Intent removeAds = click(root, R.id.RemoveAds);
        assertEquals(OnBoardingMainActivity.class.getName(), removeAds.getComponent().getClassName());
        assertEquals("fromCardView", removeAds.getStringExtra("fromCardView"));
        assertFalse(Starts.prefs().getBoolean("premiumFromSettings", true));
        assertEquals(SignupActivity.class.getName(), click(root, R.id.newCategory).getComponent().getClassName());
        assertEquals("changePrefs", click(root, R.id.changePrefs).getStringExtra("changePrefs"));
        // The language card is hidden by default, but performClick still runs its listener.
        assertEquals(LanguageActivity.class.getName(), click(root, R.id.changelanguage).getComponent().getClassName());

        Intent favourites = click(root, R.id.favs);
        assertEquals(FavoriteActivity.class.getName(), favourites.getComponent().getClassName());
        FavoriteActivity favs = Robolectric.buildActivity(FavoriteActivity.class, favourites).setup().get();
        // With no favourites stored, the list is empty and the empty view shows.
        assertEquals(0, ((ListView) favs.findViewById(R.id.favList)).getCount());
        assertEquals(View.VISIBLE, favs.findViewById(R.id.favEmpty).getVisibility());

        // Privacy and terms open the same activity; the text shown depends on the intent each card
        // sends.
        PrivacyAndTerms privacy = Robolectric.buildActivity(PrivacyAndTerms.class, click(root, R.id.privacyPolicy)).setup().get();
        assertEquals(privacy.getString(R.string.privacy_policy_text), text(privacy.getWindow().getDecorView(), R.id.policyText));
        PrivacyAndTerms terms = Robolectric.buildActivity(PrivacyAndTerms.class, click(root, R.id.TermsOfUse)).setup().get();
        assertEquals(terms.getString(R.string.terms_of_use_text), text(terms.getWindow().getDecorView(), R.id.policyText));
    }

    @Test
    public void theLanguageScreenStoresThePickAndRestarts() {
        // The stored list holds language codes; the screen lists them by their native names, so
        // item 1 reads "français".
        Starts.prefs().edit().putString("appLanguages", "{\"languages\":[\"en\",\"fr\"]}").apply();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        assertEquals("français", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertEquals("fr", Starts.prefs().getString("languageset", ""));
        // The pick is checked both in Starts.prefs() and in the default shared preferences.
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(languages).getString("languageset", ""));
        assertEquals(SplashScreen.class.getName(), Starts.next().getComponent().getClassName());
        assertTrue(languages.isFinishing());
    }

    @Test
    public void shareRateAndMoreApps() {
        View root = open();
        Intent share = click(root, R.id.tellFriendRelative);
        // The share card starts a chooser that wraps the plain-text send intent in EXTRA_INTENT.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("https://play.google.com/store/apps/details?id=animedrawing.tutorial.stepbystep", text.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://details?id=animedrawing.tutorial.stepbystep", click(root, R.id.RateApp).getDataString());
        // Rating also shows this toast asking for a review.
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        // More apps opens the developer page; only the prefix is checked.
        assertTrue(click(root, R.id.moreappsRelative).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }
}
