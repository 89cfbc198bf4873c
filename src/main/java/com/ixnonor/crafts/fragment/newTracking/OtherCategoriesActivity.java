/*
 * Shows a screen of categories for the package named in the intent, followed by article search
 * results for the intent's name. onCreate saves the intent values to shared preferences and calls
 * loadContent. When online, loadContent fetches categories and search results over HTTP; when
 * offline, it shows a retry dialog. Category JSON is cached per package and language under one
 * key: a cached copy is drawn at once, and a fresh fetch only overwrites the cache. showCategories
 * builds the CategoryAdapter over the shared titles and indices lists, and showSearchResults adds
 * to those lists, so it only takes effect after showCategories has run.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.CategoryAdapter;
import helpers.AnalyticsLogger;
import animedrawing.tutorial.stepbystep.R;
import articles.Article;
import com.loopj.android.http.AsyncHttpResponseHandler;
import categories.Category;
import cz.msebera.android.httpclient.Header;

public class OtherCategoriesActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    CategoryAdapter adapter = null;
    AnalyticsLogger requestHelper;
    /**
     * titles and indices run in parallel: row n of the list is tagged by titles[n] ("topImage",
     * "catName" or "articles"), and indices[n] picks the item for that tag. Only showCategories
     * and showSearchResults add to them, and showCategories passes these same list objects to the
     * adapter.
     */
    ArrayList<String> titles;
    ArrayList<Integer> indices;
    SharedPreferences prefs;
    /**
     * Read from the is_phone boolean resource, which can differ by configuration, and passed to
     * the adapter when showCategories builds it.
     */
    boolean isPhone = true;
    // A search answer that came before the categories were drawn; showCategories shows it.
    String earlySearchResponse = null;

    /**
     * Builds the dialog but does not show it, and the dialog can't be cancelled with Back or an
     * outside tap. Retry checks the network again and repeats loadContent's steps, or shows a
     * fresh dialog if still offline. Cancel casts context to Activity and finishes it. Returns
     * null if building throws.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final String packageName, final String query) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    // Uses the same package-and-language cache key as onCreate:
                                    // categories are fetched only when nothing is cached, while
                                    // the search always runs.
                                    String catJSON = prefs.getString(packageName + "_" + prefs.getString("languageset", "en") + "_cat", "");
                                    if (catJSON.equals("")) {
                                        fetchCategoryData(packageName);
                                    }

                                    fetchSearchResults(query);
                                } else {
                                    buildNoConnectionDialog(context, packageName, query).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alertDialog;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Re-inflates the layout and re-reads is_phone for the new configuration. The fields
            // then point at the new views, which keep the list and the progress bar's state.
            int progressVisibility = progressBar.getVisibility();
            setContentView(R.layout.activity_other_categories);
            recyclerView = findViewById(R.id.subCatDataListRV);
            progressBar = findViewById(R.id.catProgressBar);
            progressBar.setVisibility(progressVisibility);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The existing adapter is reattached, so nothing is fetched again; before
            // showCategories has run it is still null.
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Read after the new resources apply; an adapter built earlier keeps the value it was
            // given.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_categories);

        // One preferences file, named after the app's package, holds both the values below and the
        // category cache.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        requestHelper = new AnalyticsLogger(this, null, null);

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = findViewById(R.id.subCatDataListRV);
        progressBar = findViewById(R.id.catProgressBar);
        titles = new ArrayList<>();
        indices = new ArrayList<>();

        // getStringExtra returns null for a missing extra, so each of these values can end up null
        // rather than the "" it starts as.
        String name = "";
        try {
            name = getIntent().getStringExtra("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String image = "";
        try {
            image = getIntent().getStringExtra("image");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String desc = "";
        try {
            desc = getIntent().getStringExtra("desc");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String packagename = "";
        try {
            packagename = getIntent().getStringExtra("package_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each value is written under a fixed key with its own apply, which saves asynchronously.
        prefs.edit().putString("otherCatTopImage", image).apply();
        prefs.edit().putString("otherCatTopName", name).apply();
        prefs.edit().putString("currentAppName", packagename).apply();
        prefs.edit().putString("otherCatTopDesc", desc).apply();

        // The name extra doubles as the search query.
        loadContent(this, packagename, name);

        // Categories are cached per package and language; show the cache first, then refresh it.
        String catJSON = prefs.getString(packagename + "_" + prefs.getString("languageset", "en") + "_cat", "");
        if (catJSON.equals("")) {
            // The spinner stays until fetchCategoryData's success handler draws the list or its
            // failure handler hides it.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            showCategories(prefs.getString(packagename + "_" + prefs.getString("languageset", "en") + "_cat", ""));

            // This refresh does not redraw: the success handler draws only when the cache is
            // empty, so new data shows on a later onCreate.
            if (isNetworkAvailable(this)) {
                fetchCategoryData(packagename);
            }
        }


        Log.d("otherCategories", "name: " + name);
        Log.d("otherCategories", "package_name: " + packagename);
    }

    /**
     * Needs the adapter built by showCategories: a response that arrives first is kept until the
     * categories are drawn. An empty array changes nothing.
     */
    public void showSearchResults(String response) {
        if (adapter == null) {
            earlySearchResponse = response;
            return;
        }
        try {
            JSONArray arr = new JSONArray(response);
            if (arr.length() > 0) {
                ArrayList<Article> catDataList = new ArrayList<Article>();

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    // Each missing or unreadable field falls back to 0 or "" on its own, so one
                    // bad field does not drop the article.
                    int articleId = 0;
                    try {
                        if (obj.has("id")) {
                            articleId = obj.getInt("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String articleTitle = "";
                    try {
                        if (obj.has("title")) {
                            articleTitle = obj.getString("title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String articleImage = "";
                    try {
                        if (obj.has("image")) {
                            articleImage = obj.getString("image");
                            // An image value may hold several comma-separated entries, and only
                            // the first is kept, e.g. "a.jpg,b.jpg" becomes "a.jpg".
                            if (articleImage.contains(",")) {
                                String[] arr2 = articleImage.split(",");
                                if (arr2[0] != null) {
                                    articleImage = arr2[0];
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String articleDesc = "";
                    try {
                        // The description is read as an array under the key "decsription", and
                        // only its first string is used.
                        if (obj.has("decsription")) {
                            articleDesc = obj.getJSONArray("decsription").getString(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Since i counts up from 0, add(i, ...) appends.
                    catDataList.add(i, new Article("", articleTitle, articleId, articleImage, articleDesc));
                }

                // One "articles" row with index 0 follows the category rows. With three
                // categories, titles becomes [topImage, catName, catName, catName, articles] and
                // indices becomes [0, 0, 1, 2, 0].
                titles.add("articles");
                indices.add(0);

                // update receives the same list objects that were passed to the adapter's
                // constructor.
                adapter.update(catDataList, titles, indices);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showCategories(String response) {
        try {
            // The spinner is hidden before parsing, so it is gone even when the response cannot be
            // parsed.
            progressBar.setVisibility(View.GONE);

            // The screen width in pixels is handed to the adapter.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;

            // The first row added is the top-image row; each category then adds a catName row
            // whose index is its position in catDataList.
            titles.add("topImage");
            indices.add(0);

            JSONArray arr = new JSONArray(response);
            ArrayList<Category> catDataList = new ArrayList<Category>();
            for (int i = 0; i < arr.length(); i++) {
                String name = "";
                // A category without a "category" or "imgurl" key keeps "" for that field.
                if (arr.getJSONObject(i).has("category")) {
                    name = arr.getJSONObject(i).getString("category");
                }

                String image = "";
                if (arr.getJSONObject(i).has("imgurl")) {
                    image = arr.getJSONObject(i).getString("imgurl");
                }

                catDataList.add(i, new Category(name, image));

                titles.add("catName");
                indices.add(i);
            }

            // Keeps up to 20 off-screen row views and turns on the list's drawing cache.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            adapter = new CategoryAdapter(this, catDataList, requestHelper, titles, indices, screenWidth, isPhone);
            recyclerView.setAdapter(adapter);

            // Replays a search answer that arrived before the adapter existed.
            if (earlySearchResponse != null) {
                showSearchResults(earlySearchResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void fetchSearchResults(String query) {
        try {
            // Encodes the query for the URL, e.g. "paper craft" becomes "paper+craft".
            query = URLEncoder.encode(query, "UTF-8");
            String catURL = "https://blog-search.example/blog-editing-console/blogs-search-api.php?query=" + query;
            // requestHelper supplies extra app parameters, which are appended after the query.
            catURL += requestHelper.getAppParams(OtherCategoriesActivity.this);
            requestHelper.getHttpClient().get(this, catURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The body is decoded with the platform default charset.
                        final String responseString = new String(response);
                        showSearchResults(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void fetchCategoryData(String packagename) {
        try {
            // The package name appears both in the path and in the appname parameter.
            String catURL = "https://video-api.example/videos_api/cdn/" + packagename;
            catURL += requestHelper.getDeviceParams(OtherCategoriesActivity.this);
            catURL += "&appname=" + packagename;

            Log.d("premiumidUrl", catURL);

            requestHelper.getHttpClient().get(this, catURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        final String responseString = new String(response);

                        try {
                            // Draws only if nothing was cached when the answer arrived; otherwise
                            // the screen keeps the cached list and this body only replaces the
                            // cache.
                            String catJSON = prefs.getString(packagename + "_" + prefs.getString("languageset", "en") + "_cat", "");
                            if (catJSON.equals("")) {
                                showCategories(responseString);
                            }

                            // The cache is written even when drawing failed, because
                            // showCategories catches its own errors.
                            prefs.edit().putString(packagename + "_" + prefs.getString("languageset", "en") + "_cat", responseString).apply();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // With nothing cached, the progress bar would wait for good: stop it and say so.
                    if (prefs.getString(packagename + "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(OtherCategoriesActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
            });

            Log.d("premiumidUrl", catURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Treats the network as available when its state cannot be read.
    public boolean isNetworkAvailable(Context context) {
        boolean isNetWorkAvialable = true;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo returns null, which counts as offline.
            isNetWorkAvialable = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return isNetWorkAvialable;
    }


    /**
     * Called from onCreate with the name extra as the query. When online, it fetches categories
     * only if none are cached and always runs the search. When offline, it shows the retry dialog,
     * whose Retry button repeats these same steps.
     */
    public void loadContent(final Context context, final String packageName, final String query) {
        try {
            if (isNetworkAvailable(context)) {
                String catJSON = prefs.getString(packageName + "_" + prefs.getString("languageset", "en") + "_cat", "");
                if (catJSON.equals("")) {
                    fetchCategoryData(packageName);
                }

                fetchSearchResults(query);
            } else {
                buildNoConnectionDialog(context, packageName, query).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
