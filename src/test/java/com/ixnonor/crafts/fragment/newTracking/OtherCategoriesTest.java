/*
 * Robolectric tests of OtherCategoriesActivity, which shows a top row, one row per category of the
 * app named by package_name, and a row of articles found for the screen's name. Categories are
 * drawn at once from a JSON cache in preferences, keyed by package and language, when one exists,
 * and are also fetched from the StandIn server holding DATA. The search is a separate request, and
 * the tests check that the articles row lands last whichever answer comes first. row() forces a
 * layout so the RecyclerView binds its rows before they are read. Offline cases go through a
 * no_connection dialog whose buttons retry or close the screen.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.MainLooper;
import com.ixnonor.crafts.StandIn;
import com.ixnonor.crafts.Starts;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class OtherCategoriesTest {
    static final String PKG = "learn.crafts.diy.arts";
    /**
     * Categories sit under apps.PKG.categories. Only the first article comes back for "DIY arts";
     * its image field holds two comma-separated addresses, and the first "decsription" entry is
     * the text shown.
     */
    static final String DATA = "{\"apps\":{\"" + PKG + "\":{\"categories\":[{\"category\":\"Paper\",\"imgurl\":\"https://images.example/img/p.png\"},"
            + "{\"category\":\"Clay\",\"imgurl\":\"https://images.example/img/c.png\"}]}},\"articles\":["
            + "{\"id\":11,\"title\":\"DIY arts for beginners\",\"image\":\"https://images.example/img/a.png,https://images.example/img/b.png\","
            + "\"decsription\":[\"Ten easy projects\",\"More\"]},{\"id\":12,\"title\":\"Clay at home\",\"image\":\"\",\"decsription\":[\"x\"]}]}";

    /**
     * setup() takes the activity through create, start and resume, so the requests and any dialog
     * start before this returns.
     */
    OtherCategoriesActivity open(String name) {
        Intent intent = new Intent(Starts.app(), OtherCategoriesActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("image", "https://images.example/img/top.png");
        intent.putExtra("desc", "Crafts for every day");
        intent.putExtra("package_name", PKG);
        return Robolectric.buildActivity(OtherCategoriesActivity.class, intent).setup().get();
    }

    /**
     * With languageset unset the key is "learn.crafts.diy.arts_en_cat"; an absent cache reads as
     * "".
     */
    static String cached() {
        return Starts.prefs().getString(PKG + "_" + Starts.prefs().getString("languageset", "en") + "_cat", "");
    }

    static View row(OtherCategoriesActivity screen, int i) {
        RecyclerView list = screen.findViewById(R.id.subCatDataListRV);
        // A Robolectric RecyclerView is never laid out on its own; measuring and laying it out
        // 8000 pixels tall binds every row, and without this findViewByPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.rowName)).getText().toString();
    }

    @Test
    public void withoutCacheTheFetchDrawsTheRowsAndFillsTheCache() throws Exception {
        try (StandIn server = StandIn.start(DATA)) {
            // a name without search results: both requests run at once
            OtherCategoriesActivity screen = open("Pens & Inks");
            // The desc extra and the package are stored as soon as the screen opens, before any
            // answer.
            assertEquals("Crafts for every day", Starts.prefs().getString("otherCatTopDesc", ""));
            assertEquals(PKG, Starts.prefs().getString("currentAppName", ""));
            MainLooper.idleUntil(() -> cached().contains("Paper"), 15000);
            assertEquals(View.GONE, screen.findViewById(R.id.catProgressBar).getVisibility());
            // The name is form-encoded in the query, '&' as %26 and spaces as '+'. The trailing
            // '&' checks that the value ends there.
            MainLooper.idleUntil(() -> server.served("query=Pens+%26+Inks&"), 15000);
            Starts.idleFor(300);
            // "Pens & Inks" matches no article, so no articles row follows the two categories.
            assertEquals(Arrays.asList("topImage", "catName", "catName"), screen.titles);
            // Row 0 is the top row carrying the name extra; row 1 is Paper and row 2 is Clay.
            assertEquals("Pens & Inks", name(row(screen, 0)));
            assertEquals("Clay", name(row(screen, 2)));
        }
    }

    @Test
    public void aSearchAnswerBeforeTheCategoriesIsShownAfterThem() {
        ConnectivityManager cm = (ConnectivityManager) Starts.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, no fetch runs, so the two answers are fed by hand in the reverse order.
        shadowOf(cm).setActiveNetworkInfo(null);
        OtherCategoriesActivity screen = open("DIY arts");
        screen.showSearchResults("[{\"id\":11,\"title\":\"DIY arts for beginners\"}]");
        // The categories come after the search answer, yet the articles row still ends up last, at
        // index 3.
        screen.showCategories("[{\"category\":\"Paper\"},{\"category\":\"Clay\"}]");
        assertEquals(Arrays.asList("topImage", "catName", "catName", "articles"), screen.titles);
        assertEquals("DIY arts for beginners", name(((LinearLayout) row(screen, 3).findViewById(R.id.rowChildren)).getChildAt(0)));
    }

    @Test
    public void withoutCacheAFailedFetchStopsTheProgressAndSaysSo() {
        OtherCategoriesActivity screen = open("DIY arts");  // no server: the request fails
        MainLooper.idleUntil(() -> screen.findViewById(R.id.catProgressBar).getVisibility() == View.GONE, 15000);
        assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCacheIsDrawnAtOnceThenRefreshedAndTheSearchAddsItsRow() throws Exception {
        // languageset fr makes the screen read the PKG_fr_cat key.
        Starts.prefs().edit().putString("languageset", "fr").putString(PKG + "_fr_cat", "[{\"category\":\"Old\",\"imgurl\":\"\"}]").apply();
        try (StandIn server = StandIn.start(DATA)) {
            OtherCategoriesActivity screen = open("DIY arts");
            // The cached list is drawn at once, so the progress bar is already gone before any
            // fetch completes.
            assertEquals(View.GONE, screen.findViewById(R.id.catProgressBar).getVisibility());
            assertEquals("Old", name(row(screen, 1)));
            MainLooper.idleUntil(() -> screen.titles.size() == 3 && cached().contains("Clay"), 15000);
            // The drawn list keeps the single cached category, while the fetch only rewrites the
            // stored cache (now holding Clay).
            assertEquals(Arrays.asList("topImage", "catName", "articles"), screen.titles);
            LinearLayout articles = row(screen, 2).findViewById(R.id.rowChildren);
            assertEquals(1, articles.getChildCount());
            assertEquals("DIY arts for beginners", name(articles.getChildAt(0)));
            assertEquals("Ten easy projects", ((TextView) articles.getChildAt(0).findViewById(R.id.rowDescription)).getText().toString());
            // Only the fr key is written; the cache follows the language.
            assertEquals("", Starts.prefs().getString(PKG + "_en_cat", ""));

            // a change of size that the screen takes itself: the new views keep the rows
            screen.onConfigurationChanged(screen.getResources().getConfiguration());
            assertEquals("DIY arts for beginners", name(((LinearLayout) row(screen, 2).findViewById(R.id.rowChildren)).getChildAt(0)));
            assertEquals(View.GONE, screen.findViewById(R.id.catProgressBar).getVisibility());

            // This second screen reads the refreshed fr cache, so it draws two category rows.
            // "nothing matches" finds no article, so no articles row is added.
            OtherCategoriesActivity none = open("nothing matches");
            MainLooper.idleUntil(() -> server.served("query=nothing"), 15000);
            // Gives the search answer time to arrive and be handled.
            Starts.idleFor(500);
            assertEquals(Arrays.asList("topImage", "catName", "catName"), none.titles);
        }
    }

    @Test
    public void offlineTheDialogRetriesOrCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Starts.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try (StandIn server = StandIn.start(DATA)) {
            OtherCategoriesActivity screen = open("DIY arts");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
            // The progress bar stays up while the dialog waits.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.catProgressBar).getVisibility());
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Once online, retry runs the fetch that fills the rows.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            MainLooper.idleUntil(() -> screen.titles.size() >= 3, 15000);
            assertEquals(View.GONE, screen.findViewById(R.id.catProgressBar).getVisibility());

            shadowOf(cm).setActiveNetworkInfo(null);
            OtherCategoriesActivity closing = open("DIY arts");
            // Cancel closes the screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Starts.idleFor(50);
            assertTrue(closing.isFinishing());
            // Only the first screen's retry reached the server with this query; the offline
            // screens sent no search.
            assertEquals(server.log.toString(), 1, server.log.stream().filter(l -> l.contains("query=DIY+arts&")).count());
        }
    }
}
