/*
 * Robolectric checks of how MainActivity turns links into activity starts. Links come either
 * through handleDeepLink or as the link extra of a fresh MainActivity, and each test takes the
 * intent the activity then starts from Starts.next() and checks its target and extras. The covered
 * links are web pages, categories, articles, tags, videos, premium, review, outside links, share,
 * and course links decided by language, plus links clicked inside the home page's WebView. Before
 * each test a MainActivity is built without extras, and any start it makes at launch is drained,
 * so later next() calls return only the start caused by the link.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.Starts;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import animedrawing.tutorial.stepbystep.R;
import helpers.AnalyticsLogger;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Rebuilt before every test; open() and the home page test use it, while startWithLink builds
     * separate activities.
     */
    MainActivity main;

    @Before
    public void startMain() {
        MainActivity.splashShown = true;
        main = Starts.main(null);
        // Discards a start MainActivity may make at launch; without this, the first open() could
        // return that start instead of the link's.
        Starts.nextWithin(50);
    }

    /**
     * Passes an empty second argument and main as the context, then waits up to ten seconds for
     * the resulting start, failing if there is none.
     */
    Intent open(String url) {
        main.handleDeepLink(url, "", main);
        return Starts.next();
    }

    /**
     * Every web page link is expected to restart MainActivity with fragment "webview" and an args
     * bundle holding url, params and title.
     */
    static void assertPage(Intent page, String url, boolean params, String title) {
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("webview", page.getStringExtra("fragment"));
        Bundle args = page.getBundleExtra("args");
        assertEquals(url, args.getString("url"));
        assertEquals(params, args.getBoolean("params"));
        assertEquals(title, args.getString("title"));
    }

    @Test
    public void linksOfEveryPrefixOpenTheWebPage() {
        // Everything after the referralurl prefix, scheme included, becomes the page url, and the
        // args gain the referal flag, spelled as the code reads it.
        Intent referral = open("http://linkhost.example/referralurl/https://feeds.example/r");
        assertPage(referral, "https://feeds.example/r", true, AnalyticsLogger.defaultTitle);
        assertTrue(referral.getBundleExtra("args").getBoolean("referal"));
        // A trailing #noparams stays in the url and turns params off.
        assertPage(open("deeplink://app/openurl/https://feeds.example/a#noparams"), "https://feeds.example/a#noparams", false, AnalyticsLogger.defaultTitle);
        // The catdisplayname query value is decoded for the title ("Hand%20poses" becomes "Hand
        // poses"), while the url keeps its encoded form.
        assertPage(open("https://deeplink.example/openurl2/https://feeds.example/b?catdisplayname=Hand%20poses"),
                "https://feeds.example/b?catdisplayname=Hand%20poses", true, "Hand poses");
        // The feedback link has no url, so url is empty, params false and the title "Feedback".
        Intent feedback = open("deeplink://app/feedback");
        assertPage(feedback, "", false, "Feedback");
        assertTrue(feedback.getBundleExtra("args").getBoolean("feedback"));
    }

    @Test
    public void categoryAndArticleLinksOpenTheirPagesEveryTime() {
        // The segment after category, "eyes", is used for both code and name; the trailing "Eyes"
        // segment does not become the name.
        Intent category = open("deeplink://app/category/eyes/Eyes");
        assertEquals(SecondMainActivity.class.getName(), category.getComponent().getClassName());
        assertTrue(category.getBooleanExtra("videofragment", false));
        assertEquals("eyes", category.getStringExtra("code"));
        assertEquals("eyes", category.getStringExtra("name"));
        assertEquals("true", category.getStringExtra("sliding"));

        // Three article links in a row must each start their own page, so nothing may block
        // repeated openings after the second.
        for (int i = 1; i <= 3; i++) {  // the third one opens too
            Intent article = open("deeplink://app/article/" + i + "/title");
            assertTrue(article.getBooleanExtra("articlefragment", false));
            assertEquals(String.valueOf(i), article.getStringExtra("id"));
            assertFalse(article.getBooleanExtra("push", true));
        }
        // An articles link with no id segment still opens the article page, with an empty id.
        assertEquals("", open("deeplink://app/articles").getStringExtra("id"));
    }

    @Test
    public void premiumReviewAndOutsideLinks() {
        // The buy premium link opens the offer screen and records where the purchase was started
        // from in PremiumBuyFrom.
        assertEquals(OnBoardingMainActivity.class.getName(), open("deeplink://app/buypremium").getComponent().getClassName());
        assertEquals("BuyPremiumIntentMainActivity", Starts.prefs().getString("PremiumBuyFrom", ""));

        // Everything after openurlexternally goes out as an ACTION_VIEW intent for another app.
        Intent external = open("deeplink://app/openurlexternally/https://www.example.org/x");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.example.org/x", external.getDataString());

        // The review link opens the store's details link for the app's own package and shows the
        // review toast.
        Intent review = open("deeplink://app/review");
        assertEquals("market://details?id=animedrawing.tutorial.stepbystep", review.getDataString());
        assertEquals(main.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());

        // A link that matches none of the app's prefixes is viewed as it is.
        assertEquals("https://www.example.org/other", open("https://www.example.org/other").getDataString());
        // goback starts no activity, so open() would time out here; the test only idles briefly
        // and then checks the exit flag.
        main.handleDeepLink("deeplink://app/goback", "", main);
        Starts.idleFor(50);
        assertTrue(main.exitAttempted);
    }

    @Test
    public void shareGoesToTheNamedAppOrAChooser() {
        // share/<app>/<text>: the app segment maps to that app's package, and the rest becomes
        // EXTRA_TEXT of a text send.
        Intent whatsapp = open("deeplink://app/share/whatsapp/Draw with me");
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Draw with me", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // Registers two receivers for a plain text send. With "all", the chooser's main intent
        // targets the first one registered and the other goes into the initial intents, so that
        // array has length 1.
        for (String app : new String[]{"com.example.mail", "com.whatsapp"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        Intent chooser = open("deeplink://app/share/all/Draw with me");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Share"), first.getComponent());
        assertEquals("Draw with me", first.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        // Sharing to the name "share" also ends in a chooser.
        MainActivity.shareTextToPackage(main, "share", "Draw with me");
        assertEquals(Intent.ACTION_CHOOSER, Starts.next().getAction());
    }

    /**
     * Each call builds a new MainActivity with the link extra; earlier activities, main included,
     * stay as they are.
     */
    Intent startWithLink(String link) {
        Intent extras = new Intent();
        extras.putExtra("link", link);
        Starts.main(extras);
        return Starts.next();
    }

    @Test
    public void theLinkExtraOpensItsPage() {
        assertEquals("7", startWithLink("http://deeplink.example/article/7").getStringExtra("id"));
        assertEquals("", startWithLink("http://deeplink.example/articles").getStringExtra("id"));
        // The tag segment is percent-decoded ("big%20eyes" becomes "big eyes") and marked with the
        // tag flag.
        Intent tag = startWithLink("http://deeplink.example/tags/big%20eyes");
        assertEquals("big eyes", tag.getStringExtra("code"));
        assertTrue(tag.getBooleanExtra("tag", false));
        assertEquals("faces", startWithLink("http://deeplink.example/category/faces").getStringExtra("code"));
        Intent video = startWithLink("http://deeplink.example/video/abc123");
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("abc123", video.getStringExtra("code"));
        // openurl and openurl2 both lead to the web page, whichever of the two hosts carries them.
        assertEquals("https://feeds.example/c", startWithLink("http://deeplink.example/openurl/https://feeds.example/c")
                .getBundleExtra("args").getString("url"));
        assertEquals("https://feeds.example/d", startWithLink("http://linkhost.example/openurl2/https://feeds.example/d")
                .getBundleExtra("args").getString("url"));
    }

    @Test
    public void courseLinksSelectCoursesOnlyInACourseLanguage() {
        // The activity's language here is en, so "en,fr" lets the course link land on the courses
        // page, while with "de" the same link leaves MainActivity on newTrackHomeFragment.
        Starts.prefs().edit().putString("courseLangs", "en,fr").apply();
        Intent extras = new Intent();
        extras.putExtra("link", "http://deeplink.example/courses/7");
        assertEquals(R.id.dietListFragment, Starts.main(extras).navController.getCurrentDestination().getId());
        Starts.prefs().edit().putString("courseLangs", "de").apply();
        assertEquals(R.id.newTrackHomeFragment, Starts.main(extras).navController.getCurrentDestination().getId());
    }

    /**
     * Inside the home page WebView, deeplink URLs are taken over (true) and handled like
     * handleDeepLink; https URLs are left to the page (false) and start nothing.
     */
    @Test
    public void homePageLinksGoToHandleDeepLinkOthersLoadInThePage() {
        ((BottomNavigationView) main.findViewById(R.id.nav_view_athul)).setSelectedItemId(R.id.newHome);
        // page() idles first so the tab switch has committed before the fragment's view is looked
        // up.
        WebView page = MainScreenTest.page(main).getView().findViewById(R.id.newHome_webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "deeplink://app/category/hands/Hands"));
        assertEquals("hands", Starts.next().getStringExtra("code"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.example.org/tutorial"));
        assertNull(Starts.nextWithin(50));
    }
}
