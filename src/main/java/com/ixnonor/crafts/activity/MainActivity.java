/*
 * Hosts the app's main screen. onCreate applies the saved theme and locale, then picks one
 * bottom-bar or drawer menu from the package name, the purchase flags and a random draw, binds it
 * to the navigation controller and trims menu items from stored settings. It starts the billing
 * client, whose setup callback restores purchases and loads the lifetime product price, and it
 * schedules premium reminder work and subscribes to messaging topics once per install. Any "link"
 * extra is routed either straight to a screen or through handleDeepLink; most page openings post a
 * short Handler delay into SecondMainActivity, sometimes after an interstitial ad. State is shared
 * through the package-named SharedPreferences file and static flags here and on AnalyticsLogger,
 * and SplashLoadTask shows a server-defined dialog only while the activity is resumed and a home
 * tab is selected.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;

import animedrawing.tutorial.stepbystep.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.OneTimeAlert;
import com.aravind.onetimepurchase.OneTimeOfferManager;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.Tracker;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.squareup.picasso.Picasso;

import androidx.work.PeriodicWorkRequest;

import helpers.AnalyticsLogger;
import helpers.DeepLinkPatterns;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import localehelper.LocaleContextWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import pages.PageState;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Static, so it lasts for the whole process. It starts true, is forced true by either
     * one-time-offer intent extra in onCreate, and is cleared once the "introductoryshow"
     * preference is true. Later creations of this activity in the same process therefore reach the
     * one-time offer block only when one of those extras is present.
     */
    public static boolean showOneTimeOffer = true;
    /**
     * Recomputed on each openVideoPage or openArticle call from adCounter, as a static flag other
     * screens can read.
     */
    public static boolean showInterstitial;
    /**
     * Static counter that decides the ad rhythm. Starting at 2, the first page opening sees 2 % 3
     * = 2 and sets showInterstitial true, then the counter becomes 3. The next opening sees 3 % 3
     * = 0 and sets it false, so every third opening gets false.
     */
    public static int adCounter = 2;
    public boolean allowNavigation = true;
    public ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Created once per activity instance in onCreate with the analytics tracker.
     * fetchAppLanguages, fetchLanguages, fetchCourses and SplashLoadTask take their HTTP client
     * and device or app query parameters from it. All of them run only after it is set.
     */
    public AnalyticsLogger appHelper = null;
    /**
     * Filled from the "link" intent extra and otherwise left empty. The routing block near the end
     * of onCreate reads it. A non-empty value also stops the splash dialog on that launch.
     */
    public String deepLink = "";
    /**
     * Looked up from the main_content_fragment host in onCreate. If that lookup throws, it stays
     * null, and each later navigate call fails inside its own try block or the back handler's
     * catch.
     */
    public NavController navController;
    /**
     * Built by SplashLoadTask's callback and dismissed in onPause, so a splash never stays on
     * screen after the activity leaves the foreground.
     */
    public Dialog splashDialog;
    /**
     * Holds the chosen splash's "unlimited" value as text. The string "true" lets the dialog show
     * even when its message is already in the "messageSplash" history.
     */
    String unlimitedFlag = "false";
    /**
     * True when the bool resource is_phone says so. That selects the bottom navigation bar, and
     * false selects the side NavigationView in a drawer. Every menu edit below branches on it, so
     * only the visible one of the two menus is changed.
     */
    boolean isPhone = true;
    /**
     * The package-named preferences file. It is only assigned partway through onCreate, so the
     * earlier steps of onCreate open the file directly. restorePurchases, loadProductPrices,
     * handlePurchase and the splash task use this field and must run after that assignment.
     */
    SharedPreferences prefs;
    BottomNavigationView bottomNavigationView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Keeps the last Runnable posted to a Handler: a page opening or the delayed exit dialog.
     */
    Runnable pendingRunnable;
    /**
     * Set only by the load callbacks. While true, loadInterstitialAd does not request another ad.
     */
    private boolean interstitialLoaded;
    /**
     * Static. Once any interstitial has been dismissed, showAdThenOpenPage skips ads for the rest
     * of the process. A failure to show resets it to false so a later call can try again.
     */
    private static boolean interstitialDismissed;
    /**
     * Static guard so that SplashLoadTask is started at most once per process, even if this
     * activity is created again.
     */
    static boolean splashShown;
    /**
     * Built in onCreate with this activity as the purchase listener. It stays null if that step
     * throws.
     */
    private com.android.billingclient.api.BillingClient billingClient = null;
    /**
     * Receives acknowledgement results from handlePurchase. The body is empty, so a failed
     * acknowledgement is not retried here.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
        }
    };

    /**
     * Set on the first back press on the home tab. For the fixed group of four packages, a later
     * back press on their home tab shows the exit dialog directly instead of posting it. For the
     * other packages it switches onBackPressed into its main branch.
     */
    boolean exitAttempted = false;

    /**
     * Mirrors the resume state: true after onPause and false again in onResume. The splash image
     * callback checks it so the dialog is not shown over a paused activity.
     */
    private boolean isPaused = false;

    /**
     * Only created in onCreate when the stored "updateVersionCode" differs from the installed
     * versionCode. onResume resumes an update flow only when this is non-null.
     */
    com.google.android.play.core.appupdate.AppUpdateManager updateManager = null;

    /**
     * Wraps the base context in the saved locale before any resources are resolved. It reads
     * "languageset" from the default preferences file, not the package-named file used elsewhere
     * in this class, with "en" when the key is absent.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(newBase);
            String language = sharedPreferences.getString("languageset", "en");
            // If reading the preference or wrapping throws, super.attachBaseContext is skipped and
            // the exception is only printed.
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, new Locale(language)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until the load callback supplies an ad, and set back to null when loading fails.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The Activity Result API requires contracts to be registered before the activity reaches
     * CREATED, so this registration sits in the constructor. The granted flag is handed to
     * consumeResult.
     */
    public MainActivity() {
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), isGranted -> consumeResult(isGranted));
    }

    /**
     * Opens a category or tag page, showing an interstitial first only when all of these hold: an
     * ad is loaded, no ad has been dismissed yet in this process, the server-set "showAds"
     * preference is true, and none of "purchased", "monthlySubscribed" or "sixMonthSubscribed" is
     * set. With an ad, the page opens from the dismiss or show-failure callback, so it appears
     * after the ad closes. Otherwise openVideoPage runs at once.
     */
    public void showAdThenOpenPage(String code, String effectName, boolean fromTags, boolean showAd) {
        // A local lookup that shadows the field, so this works even if the prefs field has not
        // been assigned yet.
        SharedPreferences prefs = MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), Context.MODE_PRIVATE);
        if (interstitialAd != null) {
            Log.d("showads", "mInterstitialAd not null");
        } else {
            Log.d("showads", "mInterstitialAd is null");
        }

        Log.d("showads", "firstTimeAdsShown: " + !interstitialDismissed);
        if (interstitialAd != null && !interstitialDismissed && prefs.getBoolean("showAds", false) && !prefs.getBoolean("purchased", false)
                && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false)) {
            Log.d("showads", "interstetial listeners ");


            // The callback must be installed before show(); without it the page would never open
            // after the ad.
            interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    Log.d("showads", "onAdFailedToShowFullScreenContent");
                    // Keeps interstitials enabled, because nothing was actually dismissed.
                    interstitialDismissed = false;
                    openVideoPage(code, effectName, fromTags, showAd);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("showads", "onAdDismissed FullScreenContent");
                    // From now on every call in this process takes the direct branch below.
                    interstitialDismissed = true;
                    openVideoPage(code, effectName, fromTags, showAd);
                }
            });
            interstitialAd.show(MainActivity.this);
        } else {
            Log.d("showads", "else case");
            openVideoPage(code, effectName, fromTags, showAd);
        }
    }

    /**
     * Updates the static ad rhythm, then posts a Runnable 10 ms later that starts
     * SecondMainActivity in its video-list mode. The extras are "videofragment", "code", "name",
     * "sliding" and "tag". Any exception while building or starting the intent is only printed.
     */
    public void openVideoPage(final String code, final String effect_name, final boolean fromTags, final boolean openSliding) {
        try {


            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + effect_name);

            try {
                // With adCounter 5: 5 % 3 = 2, so showInterstitial becomes true and the counter
                // becomes 6. The next call gives 6 % 3 = 0 and false.
                if (adCounter % 3 == 0) {
                    showInterstitial = false;
                } else {
                    showInterstitial = true;
                }
                adCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The no-argument Handler constructor binds to the calling thread's Looper. Here that
            // is the main thread, which startActivity needs.
            Handler handler = new Handler();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("showads", "on going to video list page ");

                    try {
                        Intent videoListIntent = new Intent(MainActivity.this, SecondMainActivity.class);
                        videoListIntent.putExtra("videofragment", true);
                        videoListIntent.putExtra("code", code);
                        videoListIntent.putExtra("name", effect_name);
                        // Always the literal string "true", and it is a String extra, not a
                        // boolean.
                        videoListIntent.putExtra("sliding", "true");
                        videoListIntent.putExtra("tag", fromTags);

                        MainActivity.this.startActivity(videoListIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The 10 ms delay runs the intent after the current message, including any ad
            // callback, has finished.
            handler.postDelayed(pendingRunnable, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void consumeResult(Boolean result) {
        result.booleanValue();
    }

    /**
     * Queries owned in-app purchases and, for each PURCHASED one whose first product id contains
     * "premium", stores "premiumapp" and sets the static AnalyticsLogger.isPremium. The billing
     * result code is not checked. An empty list does nothing. It needs billingClient and prefs to
     * be set, otherwise the outer catch swallows the NullPointerException.
     */
    private void restorePurchases() {
        try {
            // "inapp" is the string value of BillingClient.ProductType.INAPP, so subscriptions are
            // not returned here.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        // Only the first product of each purchase is inspected. Multi-product
                        // purchases are judged by that one id.
                        String sku = purchase.getProducts().get(0);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (sku != null && !sku.isEmpty()) {
                                if (sku.contains("premium")) {
                                    try {
                                        prefs.edit().putBoolean("premiumapp", true).apply();
                                        if (!AnalyticsLogger.isPremium) {

                                            AnalyticsLogger.isPremium = true;
                                            // "premiumrestart" makes the welcome-back dialog
                                            // appear at most once per install, even though
                                            // isPremium resets with each new process.
                                            if (!prefs.getBoolean("premiumrestart", false)) {
                                                try {
                                                    prefs.edit().putBoolean("premiumrestart", true).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // On OK the task is cleared and SplashScreen is
                                                // started with target "none", so the app restarts on
                                                // the premium path.
                                                new AlertDialog.Builder(MainActivity.this)
                                                        .setCancelable(true)
                                                        .setTitle(R.string.welcome_premium_back)
                                                        .setMessage(R.string.welcome_premium_message)
                                                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try {
                                                                    Intent launchIntent = new Intent(MainActivity.this, SplashScreen.class);
                                                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    launchIntent.putExtra("target", "none");
                                                                    MainActivity.this.finish();
                                                                    MainActivity.this.startActivity(launchIntent);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                        .create()
                                                        .show();
                                            }

                                        }
                                        // Set again whether or not the dialog branch ran, so
                                        // repeat calls keep the flag true.
                                        AnalyticsLogger.isPremium = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        try {
                            // Runs inside the loop for every returned purchase, whatever its
                            // state. Three returned purchases give three events.
                            AnalyticsLogger.logEvent("Premium user open the app", AnalyticsLogger.simCountry, "PREMIUM", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers two channels on API 26 and above. Creating a channel with an existing id does not
     * reset the user's settings for it, so this can run on every launch. Each channel has its own
     * try block, so a failure on the first does not stop the second.
     */
    private void createNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Tips and Suggestions";
                String description = "Weekely Tips";
                String CHANNEL_ID = "BeautyTips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Channel ids "BeautyTips" and "Others" must match the ids used when notifications
                // are posted. Renaming them creates new channels.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

                notificationManager.createNotificationChannel(channel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Others";
                String description = "All other notifications";
                String CHANNEL_ID = "Others";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

                notificationManager.createNotificationChannel(channel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a language list for a fixed app id. onCreate only calls it for one package and only
     * when a network is available. Failures are ignored.
     */
    private void fetchLanguages() {
        try {
            // The app id is appended straight after the configured base URL, with no separator
            // added here.
            String rapidUrl = getString(R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + rapidUrl);
            appHelper.getHttpClient().get(this, rapidUrl, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        String v = new String(responseBody);
                        Log.d("thelangval", "success val: " + v);
                        JSONObject languageBody = new JSONObject(v);
                        if (languageBody.has("languages")) {
                            JSONArray languages = languageBody.getJSONArray("languages");
                            // A list with one entry or none is not stored, so any earlier
                            // "aerobicLangs" value stays. For example ["en"] is skipped, while
                            // ["en","es"] is saved as its JSON text.
                            if (languages.length() > 1) {
                                Log.d("thelangval", "success languages: " + languages.toString());
                                prefs.edit().putString("aerobicLangs", languages.toString()).apply();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads this app's language list asynchronously with Ion, appending the package name and the
     * device parameters to the configured base URL. A null result, as on a network error, writes
     * nothing.
     */
    private void fetchAppLanguages() {
        try {
            String url = getString(R.string.language_url) + getPackageName() + appHelper.getDeviceParams(this);
            com.koushikdutta.ion.Ion.with(this).load(url).asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, final JsonObject val) {
                    try {
                        if (val != null) {
                            // The fixed group of four packages skips storage entirely, so for them
                            // "appLanguages" and "multiplelanguages" are never set here.
                            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts")
                                    && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                prefs.edit().putString("appLanguages", val.toString()).apply();
                                // The Gson object is re-parsed as org.json only to count the
                                // array. A missing "languages" key throws after "appLanguages" was
                                // already saved.
                                JSONObject languageBody = new JSONObject(val.toString());
                                JSONArray languages = languageBody.getJSONArray("languages");
                                if (languages.length() > 1) {
                                    prefs.edit().putBoolean("multiplelanguages", true).apply();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the process default locale and the resources configuration only when the current
     * configuration language is English and differs from the target. For example, on a device in
     * "en" with "fr" saved it switches to French, but on a device in "de" it leaves the
     * configuration alone. onCreate calls it only for non-English saved languages.
     */
    public void applyLocaleOverride(Context activity, Locale l) {
        try {
            Resources res = activity.getResources();
            Configuration config = res.getConfiguration();
            Locale current = getConfigLocale(config);
            // current.equals(l) compares language, country and variant, so a device in "en_US"
            // with a target of "en" still counts as different. The English check then lets it
            // through.
            if (current != null && !current.equals(l) && current.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(l);
                Configuration conf = new Configuration(config);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(l);
                }

                // updateConfiguration changes the resources object in place, which is why onCreate
                // calls this before setContentView.
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 24 and above it reads the first entry of the configuration's LocaleList, otherwise
     * the older single locale field. It returns null only if that read throws.
     */
    private Locale getConfigLocale(Configuration config) {
        Locale locale = null;
        try {
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }

    /**
     * Queries the details of one in-app product, the lifetime id from "lifeTime_premiumId" with a
     * built-in fallback id, and also publishes that id through AnalyticsLogger.premiumProductId.
     * The result is stored both statically on AnalyticsLogger and in prefs. It is called from the
     * billing setup callback after a successful connection.
     */
    public void loadProductPrices() {
        try {

            // The id is written before the query, so openPremiumIntro and the deep-link premium
            // route see it even if the query later fails.
            AnalyticsLogger.premiumProductId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");


            // An ImmutableList is used because QueryProductDetailsParams.setProductList takes a
            // List of Product.
            com.google.common.collect.ImmutableList productList = com.google.common.collect.ImmutableList.of(
                    com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(AnalyticsLogger.premiumProductId).setProductType("inapp").build());

            com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(productList).build();


            if (billingClient != null) {
                billingClient.queryProductDetailsAsync(
                        params, new com.android.billingclient.api.ProductDetailsResponseListener() {

                            public void onProductDetailsResponse(com.android.billingclient.api.BillingResult result, List<com.android.billingclient.api.ProductDetails> productDetailsList) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    for (com.android.billingclient.api.ProductDetails productDetails : productDetailsList) {
                                        // Products without a one-time offer, such as
                                        // subscriptions, return null here and are skipped.
                                        if (productDetails.getOneTimePurchaseOfferDetails() == null) {
                                            continue;
                                        }
                                        String name = productDetails.getProductId();
                                        String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        String priceMacro = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                        // Only the product matching the configured id updates the
                                        // stored price. Other returned products are ignored.
                                        if (name.equals(AnalyticsLogger.premiumProductId)) {
                                            AnalyticsLogger.premiumPrice = price;
                                            // The formatted lifetime price goes under the key
                                            // "monthlyPrice". The micros value is the price times
                                            // 1,000,000, so 4.99 is stored as "4990000" under
                                            // "price_macro".
                                            prefs.edit().putString("monthlyPrice", price).apply();
                                            AnalyticsLogger.premiumPriceMacro = priceMacro;
                                            prefs.edit().putString("price_macro", priceMacro).apply();
                                        }
                                    }
                                }
                            }
                        }
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the course list and stores the raw response body under "courseVisibility" in the
     * package prefs. onCreate calls it when nothing is stored yet and again at most once per
     * calendar day. Failures keep the old value.
     */
    public void fetchCourses() {
        try {
            String rapidUrl = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list" + appHelper.getAppParams(this);
            // The query therefore carries "appname=list" both before and after the app parameters.
            rapidUrl = rapidUrl + "&appname=list";
            Log.d("courses", "courses: " + rapidUrl);
            appHelper.getHttpClient().get(this, rapidUrl, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        String v = new String(responseBody);
                        // The file is opened directly instead of through the prefs field, so this
                        // write does not depend on field order.
                        MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), Context.MODE_PRIVATE).edit().putString("courseVisibility", v).apply();
                        Log.d("courses", "data is: " + v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one updated purchase. A PURCHASED one is acknowledged if needed and marks the user
     * premium. A PENDING one only shows an explanation dialog. Other states do nothing.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Google Play refunds in-app purchases that are not acknowledged within three
                // days, so acknowledgement happens before any premium flags are set.
                if (!purchase.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams ack = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(ack, acknowledgeListener);
                }

                // Premium detection uses only the first product id and a "premium" substring, as
                // in restorePurchases.
                String sku = purchase.getProducts().get(0);
                if (sku != null && !sku.isEmpty()) {
                    if (sku.contains("premium")) {
                        try {
                            // The non-cancelable welcome dialog appears only when isPremium was
                            // false in this process. A repeated callback updates flags silently.
                            if (!AnalyticsLogger.isPremium) {
                                AnalyticsLogger.isPremium = true;

                                new AlertDialog.Builder(MainActivity.this).setCancelable(false)
                                        .setTitle(R.string.welcome_premium)
                                        .setMessage(R.string.welcome_premium_message)
                                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {

                                                    AnalyticsLogger.isPremium = true;
                                                    prefs.edit().putBoolean("premiumapp", true).apply();
                                                    // Restarting MainActivity with CLEAR_TOP and
                                                    // NEW_TASK re-runs onCreate, which reads
                                                    // "premiumapp" and applies the premium theme before
                                                    // inflation.
                                                    Intent launchIntent = new Intent(MainActivity.this, MainActivity.class);
                                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    launchIntent.putExtra("target", "none");
                                                    MainActivity.this.finish();
                                                    MainActivity.this.startActivity(launchIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                            // Flags are saved right away, not only when OK is tapped, so premium
                            // state survives if the dialog is never answered.
                            AnalyticsLogger.isPremium = true;
                            prefs.edit().putBoolean("premiumapp", true).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // This block runs for every PURCHASED product, including ones whose id does not
                // contain "premium", so any completed purchase sets the premium flags.
                try {
                    AnalyticsLogger.isPremium = true;
                    prefs.edit().putBoolean("premiumapp", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    AnalyticsLogger.logEvent("Premium purchased", AnalyticsLogger.simCountry, "PREMIUM", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase is not acknowledged or stored. It is processed when a later
                // onPurchasesUpdated reports it as PURCHASED.
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the active network is connected, using the older NetworkInfo API. No active
     * network gives false.
     */
    public boolean isNetworkAvailable(Context applicationContex) {

        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) applicationContex.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws. Callers then go ahead as if online.
        return true;
    }

    /**
     * Requests one interstitial with the configured ad unit id unless one is already loaded. It is
     * called right after MobileAds.initialize in onCreate without waiting for that callback.
     */
    public void loadInterstitialAd() {
        try {


            // interstitialLoaded is not cleared after an ad is shown, so once one ad has loaded
            // this method requests no more for this activity.
            if (!interstitialLoaded) {

                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();


                // The load is asynchronous. Until a callback fires, interstitialAd stays null and
                // showAdThenOpenPage opens pages without an ad.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(
                        this, getResources().getString(R.string.interstitial_ad_id), adRequest,
                        new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                                Log.d("showads", loadAdError.toString());
                                interstitialAd = null;
                                interstitialLoaded = false;
                            }

                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                                interstitialAd = ad;
                                interstitialLoaded = true;
                                Log.i("showads", "onAdLoaded");

                            }
                        });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void handleItemSelect(String thumb, String name, com.ixnonor.crafts.others.VideoItem item) {
    }

    /**
     * Routes a link by substring. It first rewrites the shared web link host and the app's custom
     * scheme to the internal host, takes an optional "catdisplayname=" title, logs the link, then
     * checks known paths in order. Paths that match nothing and links on other hosts go to
     * openExternalUrl. A malformed known path throws, and the outer catch ends processing with
     * nothing opened. The shareitems argument is the fallback page title.
     */
    public void handleDeepLink(String url, String shareitems, Context context) {
        try {
            Log.d("shareitems", url + " -url " + shareitems);
            Log.d("clickedurl", url + " -url " + shareitems);
            // After this rewrite, links from the web host and from the custom scheme both carry
            // the internal host, so one set of checks below covers all forms.
            if (url.contains("http://linkhost.example/")) {
                url = url.replace("http://linkhost.example/", "deeplink.example/");
            }

            if (url.contains("deeplink://app")) {
                url = url.replace("deeplink://app", "deeplink.example");
            }

            String catDisplayName = shareitems;

            try {
                // Everything after the first "catdisplayname=" is URL-decoded into the title, so
                // "+" and "%20" both become spaces. If the marker appears twice, text after the
                // second one is dropped.
                if (url.contains("catdisplayname=")) {
                    String[] urlPart = url.split("catdisplayname=");
                    catDisplayName = URLDecoder.decode(urlPart[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AnalyticsLogger.logEvent("Deeplink", url, AnalyticsLogger.simCountry, false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Order matters: "openurl/" does not match "openurl2/" links because of the "2", and
            // "article/" is checked before "articles".
            if (url.contains("deeplink.example")) {
                if (url.contains("deeplink.example/referralurl/")) {
                    // The pattern split yields the target address as the second piece. If there is
                    // no second piece, throwing the plain Exception abandons the link.
                    String[] mStringArray = DeepLinkPatterns.REFERRAL_URL.split(url);
                    if (mStringArray != null && mStringArray.length > 1) {
                        url = mStringArray[1];
                    } else {
                        throw new Exception();
                    }
                    // The web page opens by restarting this activity with "fragment" set to
                    // "webview". onCreate then navigates to webPageFragment with this bundle.
                    Intent pushIntent2 = new Intent(context, MainActivity.class);
                    pushIntent2.putExtra("fragment", "webview");
                    Bundle args2 = new Bundle();
                    args2.putString("url", url);
                    try {
                        args2.putString("title", context.getString(R.string.referFriendsTitle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A "#noparams" marker anywhere in the target sets "params" to false for the
                    // web page.
                    if (url.contains("#noparams")) {
                        args2.putBoolean("params", false);
                    } else {
                        args2.putBoolean("params", true);
                    }

                    args2.putBoolean("referal", true);

                    // With no decoded display name, the shareitems argument is used. onCreate
                    // passes "push", so a pushed link without "catdisplayname=" gets that word as
                    // its title. The splash dialog passes "", which falls back to
                    // AnalyticsLogger.defaultTitle.
                    if (catDisplayName != null && !catDisplayName.isEmpty()) {
                        args2.putString("title", catDisplayName);
                    } else {
                        args2.putString("title", AnalyticsLogger.defaultTitle);
                    }

                    pushIntent2.putExtra("args", args2);
                    context.startActivity(pushIntent2);
                } else if (url.contains("deeplink.example/share/")) {

                    // The remainder has the form key/text. For "all/Try this app" the key is "all"
                    // and the text is "Try this app", which goes to the chooser.
                    String[] mStringArray = DeepLinkPatterns.SHARE.split(url);
                    if (mStringArray == null || mStringArray.length <= 1) {
                        throw new Exception();
                    }

                    // Java's split drops trailing empty strings, so a remainder of just "all/"
                    // gives one element and nothing is shared.
                    String[] mStringArray2 = mStringArray[1].split("/");
                    if (mStringArray2 != null && mStringArray2.length > 1) {
                        String shareText = mStringArray[1].replace(mStringArray2[0] + "/", "");
                        shareToSocialApp(context, mStringArray2[0], shareText);
                    }

                } else if (url.contains("deeplink.example/category/")) {
                    // Both the page code and its name come from the first path segment after the
                    // category pattern.
                    String[] mStringArray = DeepLinkPatterns.CATEGORY.split(url);
                    if (mStringArray == null || mStringArray.length <= 1) {
                        throw new Exception();
                    }

                    // The segment count must be above one. A remainder "knitting/" splits to one
                    // element and opens nothing, while "knitting/1" gives two and opens
                    // "knitting".
                    String[] mStringArray2 = mStringArray[1].split("/");
                    if (mStringArray2 != null && mStringArray2.length > 1) {
                        String catname = mStringArray2[0];
                        String catcode = mStringArray2[0];
                        showAdThenOpenPage(catcode, catname, false, true);
                    }

                } else if (url.contains("deeplink.example/article/")) {
                    String[] mStringArray = DeepLinkPatterns.ARTICLE.split(url);
                    if (mStringArray == null || mStringArray.length <= 1) {
                        throw new Exception();
                    }

                    String[] mStringArray2 = mStringArray[1].split("/");
                    if (mStringArray2 != null && mStringArray2.length > 1) {
                        String article_id = mStringArray2[0];
                        // Article links also need a second segment: "42/x" opens article "42", but
                        // "42" alone or "42/" does nothing.
                        openArticle(article_id, false);
                    }

                } else if (url.contains("deeplink.example/articles")) {

                    try {
                        // An empty id is passed through as the "id" extra, leaving
                        // SecondMainActivity to handle the no-id case.
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("deeplink.example/buypremium") || url.contains("deeplink.example/premium")) {


                    try {
                        // Premium links open the onboarding purchase screen whatever the
                        // argument's value.
                        openPremiumIntro(AnalyticsLogger.premiumProductId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (url.contains("deeplink.example/openurl/")) {

                    // Same web-page launch as the referral route, without the referral flag or the
                    // referral title.
                    String[] mStringArray = DeepLinkPatterns.OPEN_URL.split(url);
                    if (mStringArray == null || mStringArray.length <= 1) {
                        throw new Exception();
                    }

                    if (mStringArray != null && mStringArray.length > 1) {
                        Intent pushIntent22 = new Intent(context, MainActivity.class);
                        pushIntent22.putExtra("fragment", "webview");
                        Bundle args22 = new Bundle();
                        args22.putString("url", mStringArray[1]);
                        if (mStringArray[1].contains("#noparams")) {
                            args22.putBoolean("params", false);
                        } else {
                            args22.putBoolean("params", true);
                        }

                        if (catDisplayName != null && !catDisplayName.isEmpty()) {
                            args22.putString("title", catDisplayName);
                        } else {
                            args22.putString("title", AnalyticsLogger.defaultTitle);
                        }
                        pushIntent22.putExtra("args", args22);
                        context.startActivity(pushIntent22);
                    }


                } else if (url.contains("deeplink.example/openurl2/")) {

                    // Same as the "openurl/" route but split with its own pattern. The remainder
                    // is also written to the log.
                    String[] mStringArray = DeepLinkPatterns.OPEN_URL_2.split(url);
                    if (mStringArray == null || mStringArray.length <= 1) {
                        throw new Exception();
                    }

                    Log.d("shareitems", " mSplitString: " + mStringArray[1]);

                    if (mStringArray != null && mStringArray.length > 1) {
                        Intent pushIntent22 = new Intent(context, MainActivity.class);
                        pushIntent22.putExtra("fragment", "webview");
                        Bundle args22 = new Bundle();
                        args22.putString("url", mStringArray[1]);
                        if (mStringArray[1].contains("#noparams")) {
                            args22.putBoolean("params", false);
                        } else {
                            args22.putBoolean("params", true);
                        }
                        if (catDisplayName != null && !catDisplayName.isEmpty()) {
                            args22.putString("title", catDisplayName);
                        } else {
                            args22.putString("title", AnalyticsLogger.defaultTitle);
                        }
                        pushIntent22.putExtra("args", args22);
                        context.startActivity(pushIntent22);
                    }


                } else if (url.contains("deeplink.example/openurlexternally/")) {

                    // The remainder is handed to the system ACTION_VIEW through openExternalUrl.
                    String[] mStringArray = DeepLinkPatterns.OPEN_URL_EXTERNALLY.split(url);
                    if (mStringArray == null || mStringArray.length <= 1) {
                        throw new Exception();
                    }
                    openExternalUrl(mStringArray[1], context);
                } else if (url.contains("deeplink.example/review")) {
                    // The toast appears before the store is launched. If no app handles market
                    // links, the launch exception is ignored and only the toast is seen.
                    Intent marketIntent;
                    try {
                        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
                        marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        context.startActivity(marketIntent);
                    } catch (Exception e) {
                        // a missing store app is ignored
                    }
                } else if (url.contains("deeplink.example/feedback")) {
                    // Opens the web page screen in feedback mode with an empty URL and a fixed
                    // "Feedback" title.
                    Intent pushIntent2 = new Intent(context, MainActivity.class);
                    pushIntent2.putExtra("fragment", "webview");
                    Bundle args2 = new Bundle();
                    args2.putBoolean("feedback", true);
                    args2.putString("url", "");
                    args2.putString("title", "Feedback");
                    pushIntent2.putExtra("args", args2);
                    context.startActivity(pushIntent2);
                } else if (url.contains("deeplink.example/goback")) {
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An internal-host link with an unknown path is still handed to the system
                    // viewer.
                    openExternalUrl(url, context);
                }
            } else {
                // Links on any other host go straight to the system viewer.
                openExternalUrl(url, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts SecondMainActivity in article mode with the given id and push flag, after a 10 ms
     * Handler delay. For non-premium users it also updates the shared ad rhythm. The "Article page
     * opened" event is logged even if the launch step threw.
     */
    public void openArticle(final String masterId, final boolean fromPushNotification) {
        try {

            Runnable runnable;

            boolean delayedMessage = false;

            try {
                // Premium users leave showInterstitial unchanged, but the counter below still
                // advances. Push openings keep it true. For example, with the counter at 6 and not
                // from push, 6 % 3 = 0 gives false, and the counter moves to 7.
                if (!AnalyticsLogger.isPremium) {
                    if (!fromPushNotification && adCounter % 3 == 0) {
                        showInterstitial = false;
                        delayedMessage = true;
                    } else {
                        showInterstitial = true;
                    }
                }
                adCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A Runnable posted through a Handler, as in openVideoPage, so the launch happens
            // after the current message.
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent videoListIntent = new Intent(MainActivity.this, SecondMainActivity.class);
                        videoListIntent.putExtra("articlefragment", true);
                        videoListIntent.putExtra("id", masterId);
                        videoListIntent.putExtra("push", fromPushNotification);
                        MainActivity.this.startActivity(videoListIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Handler handler = new Handler();
            pendingRunnable = runnable;
            handler.postDelayed(runnable, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AnalyticsLogger.logEvent("Article page opened", masterId, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records "BuyPremiumIntentMainActivity" as the purchase source in the package prefs, then
     * opens OnBoardingMainActivity with the "fromCardView" extra set to "fromCardView". The
     * premiumId argument is not read.
     */
    void openPremiumIntro(final String premiumId) {
        try {
            SharedPreferences prefs = MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), Context.MODE_PRIVATE);
            // "PremiumBuyFrom" is the same key the random premium prompt in onCreate writes, so
            // the screen sees the most recent entry point.
            prefs.edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity").apply();
            Intent pushIntent22 = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            pushIntent22.putExtra("fromCardView", "fromCardView");
            MainActivity.this.startActivity(pushIntent22);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens any address with ACTION_VIEW. Links still in the app's custom scheme are dropped
     * instead of being handed to the system.
     */
    public static void openExternalUrl(String webUrl, Context applicationContext) {
        if (!webUrl.contains("deeplink://app")) {
            try {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                // NEW_TASK is needed because the context may be a non-Activity context, such as
                // the application context the parameter name suggests.
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(videoIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a short, case-sensitive key to a fixed target package and shares the message to it
     * directly. "all" and any unknown key use shareViaChooser. A null key throws in the String
     * switch and is caught, so nothing is shared or logged.
     */
    public static void shareToSocialApp(Context applicationContext, String appString, String message) {
        try {
            switch (appString) {
                case "whatsapp":
                    String whatsapp = "com.whatsapp";
                    shareTextToPackage(applicationContext, whatsapp, message);
                    break;
                case "facebook":
                    String fb = "com.facebook.katana";
                    shareTextToPackage(applicationContext, fb, message);
                    break;
                case "instagram":
                    String instagram = "com.instagram.android";
                    shareTextToPackage(applicationContext, instagram, message);
                    break;
                case "messenger":
                    String messenger = "com.facebook.orca";
                    shareTextToPackage(applicationContext, messenger, message);
                    break;
                case "line":
                    String line = "jp.naver.line.android";
                    shareTextToPackage(applicationContext, line, message);
                    break;
                case "wechat":
                    String wechat = "com.tencent.mm";
                    shareTextToPackage(applicationContext, wechat, message);
                    break;
                case "telegram":
                    String telegram = "org.telegram.messenger";
                    shareTextToPackage(applicationContext, telegram, message);
                    break;
                case "viber":
                    String viber = "com.viber.voip";
                    shareTextToPackage(applicationContext, viber, message);
                    break;
                case "imo":
                    String imo = "com.imo.android.imoim";
                    shareTextToPackage(applicationContext, imo, message);
                    break;
                case "snapchat":
                    String snapchat = "com.snapchat.android";
                    shareTextToPackage(applicationContext, snapchat, message);
                    break;
                case "hangout":
                    String hangout = "com.google.android.talk";
                    shareTextToPackage(applicationContext, hangout, message);
                    break;
                case "skype":
                    String skype = "com.skype.raider";
                    shareTextToPackage(applicationContext, skype, message);
                    break;
                case "BBM":
                    String bbm = "com.bbm";
                    shareTextToPackage(applicationContext, bbm, message);
                    break;
                case "tumbler":
                    String tumbler = "com.tumblr";
                    shareTextToPackage(applicationContext, tumbler, message);
                    break;
                case "twitter":
                    String twitter = "com.twitter.android";
                    shareTextToPackage(applicationContext, twitter, message);
                    break;
                case "kick":
                    String kick = "kik.android";
                    shareTextToPackage(applicationContext, kick, message);
                    break;
                case "pinterest":
                    String pinterest = "com.pinterest";
                    shareTextToPackage(applicationContext, pinterest, message);
                    break;
                case "vk":
                    String vk = "com.vkontakte.android";
                    shareTextToPackage(applicationContext, vk, message);
                    break;
                case "flicker":
                    String flicker = "com.yahoo.mobile.client.android.flickr";
                    shareTextToPackage(applicationContext, flicker, message);
                    break;
                case "plus":
                    String plus = "com.google.android.apps.plus";
                    shareTextToPackage(applicationContext, plus, message);
                    break;
                case "gmail":
                    String gmail = "com.google.android.gm";
                    shareTextToPackage(applicationContext, gmail, message);
                    break;
                // "all" and the default do the same, so unknown keys also get the filtered chooser
                // instead of failing.
                case "all":
                    shareViaChooser(applicationContext, message);
                    break;
                default:
                    shareViaChooser(applicationContext, message);
                    break;
            }

            // Logged after the share attempt with the key as its last value, even if the target
            // app was missing.
            try {
                AnalyticsLogger.logEvent("Referral", "User shared referal url", appString, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends plain text with ACTION_SEND. The special value "share" opens a generic chooser, and
     * any other value pins the intent to that package.
     */
    public static void shareTextToPackage(Context applicationContext, String packagename, String shareText) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");

            try {
                // "share" is compared as a literal package value, so it cannot collide with a real
                // package id.
                if (packagename.equals("share")) {
                    applicationContext.startActivity(Intent.createChooser(shareIntent, "Share Lune"));
                } else {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setPackage(packagename);
                    applicationContext.startActivity(shareIntent);
                }
            } catch (
                    ActivityNotFoundException noAppFound) {
                // A missing target app only prints this exception, so the user sees no feedback.
                noAppFound.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom chooser from every ACTION_SEND text/plain handler. Packages containing
     * "riatech", "translate" or "nfc" are skipped, and mail apps get an rfc822 type and a subject.
     * Bluetooth handlers go to the front and messaging apps to index 1. If no handler remains,
     * intentList.get(0) throws and the catch shows nothing.
     */
    public static void shareViaChooser(Context applicationContext, String shareText) {
        try {
            Resources resources = applicationContext.getResources();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            PackageManager pm = applicationContext.getPackageManager();
            // The query intent carries no text; it only lists candidate activities, and each one
            // then gets its own targeted intent.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // Filtering is by package-name substring, so any package whose name contains these
                // words is excluded.
                if (packageName.contains("riatech") || packageName.contains("translate") || packageName.contains("nfc")) {
                    continue;
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                if (packageName.contains("facebook") || packageName.contains("twitter")) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType("message/rfc822");
                } else {
                    try {
                        intent.setType("text/plain");
                    } catch (Exception e) {
                        intent.setType("text/plain");
                        e.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                }

                // messengers go right after the first entry
                if (packageName.contains("bluetooth")) {
                    // Index 0 ends up as the chooser's main target below, so a Bluetooth handler
                    // becomes that target.
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") ||
                        packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") ||
                        packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android")
                        || packageName.contains(".android.talk"))) {
                    // Each new messaging app is inserted at 1, ahead of earlier ones. Handlers A,
                    // M1, M2 give [A, M2, M1]. A messaging app seen first goes to the end, because
                    // the list is still empty.
                    intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }
            // The first entry is the chooser's base intent and is removed, so the rest become
            // EXTRA_INITIAL_INTENTS without listing it twice.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.share_with_friends));
            intentList.remove(0);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            applicationContext.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the font from assets on every call, with no caching.
     */
    public Typeface getRobotoTypeface(Context applicationContext) {
        return Typeface.createFromAsset(applicationContext.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Binds both the bottom bar and the side navigation view to the NavHostFragment's controller,
     * then hides the one the form factor does not use. onCreate must have assigned
     * bottomNavigationView and navigationView first. A null view throws and is only printed.
     */
    public void setupNavigation() {
        try {

            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
            // Both views are bound even though only one is shown, so selecting the same item id in
            // either switches the destination.
            androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNavigationView, navHostFragment.getNavController());
            androidx.navigation.ui.NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());

            if (isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNavigationView.setVisibility(View.GONE);
                Log.d("navigation", "set up navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for configuration changes this activity declares it handles. It inflates the main
     * layout again and refreshes isPhone from the resources for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        try {
            setContentView(R.layout.activity_main_fragmented);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside. Exit finishes every activity in this
     * task's affinity, and finish() is the fallback if that throws.
     */
    public void showExitDialog() {
        try {
            new AlertDialog.Builder(MainActivity.this).setCancelable(false)
                    .setMessage(R.string.sure_to_exit)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // finishAffinity also closes activities beneath this one, such as
                                // SecondMainActivity screens stacked in the same task.
                                finishAffinity();
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only forwards to super; the update flow's request code 167 is not inspected here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling depends on the package. For the fixed group of four, the diet-list tab is
     * home, and other top tabs return to it. For the rest, newTrackHomeFragment is home. On home,
     * the first press sets exitAttempted and posts the exit dialog 1 ms later, and later presses
     * show it directly. Elsewhere it returns to home or falls back to the default back action.
     * Both menus are checked because only one is visible.
     */
    @Override
    public void onBackPressed() {

        try {
            Log.d("backitem", "inside top exitAttempeted : " + exitAttempted);

            // The same four-package list as in onCreate. Those apps removed newTrackHomeFragment
            // from the visible menu, so the diet list acts as their home.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // First press on the diet list: the dialog is posted instead of shown at once.
                // After cancelling, the next press reaches the later branch and shows it directly.
                if ((bottomNavigationView.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) && !exitAttempted) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // A 1 ms delay lets the back event finish before the dialog opens.
                    try {
                        new Handler().postDelayed(pendingRunnable, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (bottomNavigationView.getSelectedItemId() == R.id.articleRead || bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.settingsFragment2
                        || navigationView.getMenu().findItem(R.id.articleRead).isChecked() || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.settingsFragment2).isChecked()) {
                    // Article, newHome or settings tab: back selects the diet list in both menus
                    // and navigates there instead of leaving.
                    Log.d("backitem", "inside second");
                    bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navController.navigate(R.id.dietListFragment, null);
                } else if (bottomNavigationView.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    // Reached when the diet list is selected and exitAttempted is already true.
                    Log.d("backitem", "inside fourth");
                    try {
                        showExitDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other destination, such as a deeper page, uses the default back
                    // behaviour.
                    Log.d("backitem", "inside third");
                    super.onBackPressed();
                }

            } else if ((bottomNavigationView.getSelectedItemId() != R.id.newTrackHomeFragment && !navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) || exitAttempted) {
                // This branch runs when not on the track home, or after a first exit attempt. For
                // the cookbook package, newHome, dietListFragment and babyLed all lead back to the
                // track home.
                if (getPackageName().equals("baby.led.weaning.cookbook") && (bottomNavigationView.getSelectedItemId() == R.id.newHome ||
                        bottomNavigationView.getSelectedItemId() == R.id.dietListFragment || bottomNavigationView.getSelectedItemId() == R.id.babyLed
                        || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()
                        || navigationView.getMenu().findItem(R.id.babyLed).isChecked())) {
                    Log.d("backitem", "inside second baby");
                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                } else if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null && (bottomNavigationView.getSelectedItemId() == R.id.newHome ||
                        bottomNavigationView.getSelectedItemId() == R.id.dietListFragment || bottomNavigationView.getSelectedItemId() == R.id.onBoardingMainActivity
                        || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()
                        || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked())) {
                    // Used when the menu has an onboarding entry, and covers that entry as well as
                    // newHome and the diet list.
                    Log.d("backitem", "inside second");
                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                } else if (bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment ||
                        navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                    Log.d("backitem", "inside second");
                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                } else if (bottomNavigationView.getSelectedItemId() != R.id.newTrackHomeFragment && !navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) {
                    // Not on the track home: the default back action.
                    Log.d("backitem", "inside third");
                    super.onBackPressed();
                } else {
                    // On the track home with exitAttempted already true, the exit dialog is shown
                    // at once.
                    Log.d("backitem", "inside fourth");
                    try {
                        showExitDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // First press on the track home: the dialog is posted, not shown at once.
                Log.d("backitem", "inside first");
                exitAttempted = true;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    new Handler().postDelayed(pendingRunnable, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            // Any exception above, including findItem returning null for an item removed in
            // onCreate, falls back to the default back action.
            e.printStackTrace();
            Log.d("backitem", "inside catch: " + e.getMessage());
            super.onBackPressed();
        }

    }

    /**
     * Builds the whole screen and starts every background service. The theme and locale must be
     * set before super.onCreate and setContentView. The navigation views must be chosen before
     * setupNavigation and any menu edits. prefs, appHelper and the billing client are set up in
     * the middle, before the code that needs them. Each step has its own try block, so one failing
     * step does not stop the later ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // setTheme only affects views inflated later, which is why the premium theme is
            // applied before super.onCreate.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            if (prefs.getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            String selectedLanguage = sharedPref.getString("languageset", "en");
            Locale newLocale = new Locale(selectedLanguage);
            if (!selectedLanguage.equals("en")) {
                // Done before setContentView so that layouts inflate with strings for the saved
                // language. English needs no override.
                applyLocaleOverride(this, newLocale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragmented);

        try {
            // The update check runs only while the stored "updateVersionCode" differs from the
            // installed code. Example: installed 40, stored 0, so it checks. If an update is
            // available, 40 is stored and the immediate flow starts, and no later launch checks
            // again until the version changes. With no update, nothing is stored and it checks on
            // every launch.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pInfo.versionCode;
            SharedPreferences perf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            int lastUpdateversionNumber = perf.getInt("updateVersionCode", 0);
            if (lastUpdateversionNumber != versionNumber) {
                updateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
                updateManager.getAppUpdateInfo().addOnSuccessListener(updateState -> {
                    handleUpdateState(versionNumber, updateState);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // Cleared on every creation, so a value left from an earlier visit does not carry into
            // this one.
            prefs.edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The completion listener is empty, and the ad load below starts without waiting for
            // it.
            MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                }
            });
            loadInterstitialAd();

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String value1 = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("notifyreceive", "abc");
            Log.d("notifyreceive", value1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each scheduler guards itself with a one-shot preference, so the work is queued only
            // once per install despite running on every launch.
            scheduleNewPremiumNotify();
            schedulePremiumEveningNotify();
            // "premiumTaken" becomes true when any of the three purchase flags is true, and false
            // otherwise. The ternary only picks which editor call to apply.
            boolean purchased = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                    || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    || getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false);
            (!purchased ? getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumTaken", false)
                    : getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumTaken", true)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Coming from free onboarding marks "appOpened" true. It is never reset to false here.
            boolean enterApp = getIntent().getBooleanExtra("enterFreeOnboarding", false);
            if (enterApp) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            }

            // The two extras only decide which analytics event is logged. Navigation is not
            // affected.
            boolean fromIntroPage = getIntent().getBooleanExtra("fromEnterPremiumIntro", false);
            boolean fromHomePage = getIntent().getBooleanExtra("fromEnterPremiumHome", false);
            if (fromIntroPage) {
                try {
                    Bundle params_21 = new Bundle();
                    params_21.putString("language", Locale.getDefault().getLanguage());
                    params_21.putString("fromEnterPremium", "Intro");
                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", params_21);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumIntro");
            }

            if (fromHomePage) {
                try {
                    Bundle params_21 = new Bundle();
                    params_21.putString("language", Locale.getDefault().getLanguage());
                    params_21.putString("fromEnterPremium", "Home");
                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", params_21);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumHome");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Any queued work under these three tags is cancelled each time this screen is
            // created.
            androidx.work.WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            androidx.work.WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            androidx.work.WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must come after setContentView so the nav host fragment exists.
            navController = Navigation.findNavController(this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("isphone", "" + getResources().getBoolean(R.bool.is_phone));
        // Only the tablet layout uses the drawer. The toggle gets no toolbar, so it only tracks
        // the drawer state.
        if (!isPhone) {
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        try {

            // Five packages force ad to 0 and so always get their own menus. For the rest,
            // nextInt(3) gives 0, 1 or 2, and a non-zero draw, two times in three, picks the
            // premium-variant menu for users with none of the purchase flags.
            boolean showInterstitialAds = true;

            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")
                    || getPackageName().equals("baby.led.weaning.cookbook")) {
                showInterstitialAds = false;
            }

            int ad = showInterstitialAds ? new Random().nextInt(3) : 0;
            if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) && (ad != 0)) {
                // Premium variant: shows this pair's view for the form factor and hides the keto
                // and default views.
                bottomNavigationView = findViewById(R.id.nav_view_premium);

                navigationView = findViewById(R.id.navigation_view_premium);
                Log.d("navigation", "when premium isPhone: " + isPhone);
                if (isPhone) {
                    bottomNavigationView.setVisibility(View.VISIBLE);
                } else {
                    navigationView.setVisibility(View.VISIBLE);
                }
                try {
                    if (isPhone) {
                        findViewById(R.id.nav_view_keto).setVisibility(View.GONE);
                        findViewById(R.id.nav_view).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.navigation_view_keto).setVisibility(View.GONE);
                        findViewById(R.id.navigation_view).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // The four-package group uses its own menu pair. The default view is hidden in the
                // shared try block below.
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNavigationView = findViewById(R.id.nav_view_athul);
                        navigationView = findViewById(R.id.navigation_view_athul);
                        if (isPhone) {
                            bottomNavigationView.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                    bottomNavigationView = findViewById(R.id.nav_view_baby);
                    navigationView = findViewById(R.id.navigation_view_baby);
                    if (isPhone) {
                        bottomNavigationView.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    // The cookbook menu drops the babyLed item unless the saved language is
                    // English.
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.babyLed);
                        } else {
                            navigationView.getMenu().removeItem(R.id.babyLed);
                        }
                    }
                    // "showNewAndHot" is written only by the splash callback, with true when the
                    // server omits it. Before any splash response the default false removes the
                    // community item, so a first launch lacks it.
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }
                    Log.d("navigation", "babyled view");
                } else {
                    bottomNavigationView = findViewById(R.id.nav_view_keto);
                    navigationView = findViewById(R.id.navigation_view_keto);
                    if (isPhone) {
                        bottomNavigationView.setVisibility(View.VISIBLE);
                    } else {
                        navigationView.setVisibility(View.VISIBLE);
                    }
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }
                    Log.d("navigation", "keto view");
                }

                try {
                    if (isPhone) {
                        findViewById(R.id.nav_view).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.navigation_view).setVisibility(View.GONE);
                    }

                    // Repeats the community check for whichever menu this branch chose. Removing
                    // an id that is no longer in the menu does nothing.
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Runs after one of the branches above has assigned both navigation view fields.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The search item is kept only for three packages and removed from the visible menu
            // everywhere else.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The four-package group starts on the diet list, removes the track home from the
            // visible menu and navigates there at once.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.newTrackHomeFragment);
                } else {
                    navigationView.getMenu().removeItem(R.id.newTrackHomeFragment);
                }
                navController.navigate(R.id.dietListFragment, null);
            } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                Log.d("navigation", "babyled");

                bottomNavigationView.setSelectedItemId(R.id.babyLed);
                navigationView.getMenu().findItem(R.id.babyLed).setChecked(true);

                navController.navigate(R.id.babyLed, null);

            } else {

                // A plain substring test: with "courseLangs" set to "en,es,fr" and language "es"
                // the diet list stays. With "courseLangs" empty it is removed for every language.
                if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"))) {
                    if (isPhone) {
                        bottomNavigationView.getMenu().removeItem(R.id.dietListFragment);
                    } else {
                        navigationView.getMenu().removeItem(R.id.dietListFragment);
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Records that the main screen was reached, through the app-events logger.
            com.facebook.appevents.AppEventsLogger.newLogger(this).logEvent("Reached_Mainactivity");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs when the saved language is not English or the package is in this long list. Search
        // is removed from the visible menu, and the switch below also decides whether the articles
        // tab is kept.
        if ((!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")
                || getPackageName().equals("com.recipes.cookingvideos")     || getPackageName().equals("learn.instruments.free")||
                getPackageName().equals("rstream.scarf.hijabs") ||  getPackageName().equals("learn.languages.free")||
                getPackageName().equals("songs.music.videos.stream") || getPackageName().equals("live.stream.games.esports") ||
                getPackageName().equals("gameplay.guides.reviews.tips") ||
                getPackageName().equals("comics.manga.reviews.toon")   || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps")||
                getPackageName().equals("learn.drawing.tattoos")   ||  getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps")||
                getPackageName().equals("diy.recycled.craft.ideas") || getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.travel") ||
                getPackageName().equals("watch.memes.funny.videos") || getPackageName().equals("book.summaries.read.novel") || getPackageName().equals("draw.anime.girl.ideas")
                ||getPackageName().equals("car.racing.videos.bike") || getPackageName().equals("learn.draw.princess.step")||
                getPackageName().equals("speak.learn.french.apps")  || getPackageName().equals("guided.meditation.for.work") ||getPackageName().equals("app.guided.meditation.focus")
                ||getPackageName().equals("com.ixnonor.booksummaries")||getPackageName().equals("speak.learn.korean.apps")
                || getPackageName().equals("ketorecipes.vegetarian")||  getPackageName().equals("learn.magic.tricks")
                || getPackageName().equals("learn.japanese.language.speak")  ||
                getPackageName().equals("salad.recipes.weightloss")  || getPackageName().equals("yoga.weightloss.workout")
                || getPackageName().equals("funny.animal.videos")    || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training")  || getPackageName().equals("kitty.funny.cat.videos")    ||
                getPackageName().equals("dance.weightloss.workout")   || getPackageName().equals("learn.english.speaking.today") ||  getPackageName().equals("tasty.cake.recipe.book")  || getPackageName().equals("dance.workouts.cardio.aerobic")
                || getPackageName().equals("low.carb.weightloss.plan")  || getPackageName().equals("aerobics.workout.weightloss") ||
                getPackageName().equals("workout.for.women.female.fitness")
                || getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea") || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise")
                || getPackageName().equals("learning.guitar.chords") || getPackageName().equals("summaries.self.help.books")   || getPackageName().equals("comics.toon.superheros.daily") ||
                getPackageName().equals("draw.glow.mandalas") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("com.ixnonor.lifehacks"))) {
            try {
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                switch (getPackageName()) {
                    // For this package the articles tab stays only for ar, ru, fr, es or pl, and
                    // is removed for every other language.
                    case "com.ixnonor.ketorecipes":
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru") && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")
                                && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es") && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.articleRead);
                            } else {
                                navigationView.getMenu().removeItem(R.id.articleRead);
                            }

                        }
                        break;
                    // For this package the articles tab stays only for ar, th or fr.
                    case "learn.all.anime.drawing":
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar") &&
                                !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th") && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.articleRead);
                            } else {
                                navigationView.getMenu().removeItem(R.id.articleRead);
                            }

                        }
                        break;
                    // Every other package reaching this block loses the articles tab.
                    default:
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.articleRead);
                        } else {
                            navigationView.getMenu().removeItem(R.id.articleRead);
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {
            // The grouping tab stays only if "groupingDatas" parses to an object with a "home"
            // object holding a non-empty "groups" array. {"home":{"groups":[]}} removes it. Text
            // that fails to parse throws into the catch and leaves the tab in place.
            String groupListString = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", "");
            if (groupListString.equals("")) {
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                } else {
                    navigationView.getMenu().removeItem(R.id.groupingFragment);
                }
            } else {
                JSONObject rootJson = new JSONObject(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("groupingDatas", ""));

                if (rootJson.has("home")) {
                    JSONObject homeJson = rootJson.getJSONObject("home");
                    if (homeJson.has("groups")) {
                        JSONArray groupsJson = homeJson.getJSONArray("groups");
                        if (groupsJson.length() <= 0) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                            } else {
                                navigationView.getMenu().removeItem(R.id.groupingFragment);
                            }

                        }
                    } else {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                        } else {
                            navigationView.getMenu().removeItem(R.id.groupingFragment);
                        }
                    }
                } else {
                    if (isPhone) {
                        bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                    } else {
                        navigationView.getMenu().removeItem(R.id.groupingFragment);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Relaunches built by handleDeepLink arrive with "fragment" set to "webview" and the
            // page settings in the "args" bundle.
            if ("webview".equals(getIntent().getStringExtra("fragment"))) {
                navController.navigate(R.id.webPageFragment, getIntent().getBundleExtra("args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside any try block, so an exception here, such as a null navController, escapes
        // onCreate.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
            navController.navigate(R.id.dietListFragment, null);
            navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
            Log.d("navigation", "inside bottom");
        }

        try {
            // Either extra forces the static flag true for this creation. Otherwise it is true
            // only on the first creation in the process, and only until "introductoryshow" is set.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                showOneTimeOffer = true;
            }
            if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                showOneTimeOffer = true;
            }

            if (showOneTimeOffer) {
                if (isNetworkAvailable(this)) {
                    if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {

                            // "appOpenedtime" is incremented only by launches that get this far:
                            // online, "introductoryshow" set and not premium. It later gates the
                            // splash and the premium prompt.
                            int appOpenedcount = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0);
                            appOpenedcount++;
                            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", appOpenedcount).apply();
                            Log.d("calendartime", "morning data is " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) + " the data : " + getString(R.string.premium_discount));
                            // Closing the offer alert restarts this activity in a fresh task.
                            // finally makes sure the current instance finishes even if starting
                            // the new one throws.
                            OneTimeAlert.OnCloseListener onCloseAlertDismissedListener = new OneTimeAlert.OnCloseListener() {
                                @Override
                                public void onClose(Context context) {
                                    Intent intent = null;
                                    try {
                                        intent = new Intent(context, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        MainActivity.this.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        MainActivity.this.finish();
                                    }
                                }
                            };
                            // When the user allows posting notifications, this sets a daily
                            // RTC_WAKEUP alarm starting now that broadcasts to sendNotification.
                            // The fixed request code 106 gives the same PendingIntent each time,
                            // so a repeat call replaces the earlier alarm instead of adding one.
                            PremiumOneTime.SendNotificationListener sendNotificationListener = new PremiumOneTime.SendNotificationListener() {
                                @Override
                                public void onSendNotification() {
                                    try {
                                        Log.d("calendartime", "sendOneTimeNotification is inside listener ");
                                        if (androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                            Calendar now = Calendar.getInstance();

                                            Log.d("calendartime", "morning " + now.getTimeInMillis() + " , " + now.getTime());
                                            Intent cancelIntent = new Intent(MainActivity.this, sendNotification.class);
                                            cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                            AlarmManager alarmManager = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);

                                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // Counts after the increment: stored 0 becomes 1 and the offer shows,
                            // 1 becomes 2 and it shows again, and 2 becomes 3 and it stops.
                            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) < 3) {
                                // The two callbacks are passed to OneTimeOfferManager with this
                                // activity before the offer screen is launched.
                                new OneTimeOfferManager()
                                        .setListeners(getPackageName(), sendNotificationListener, this, onCloseAlertDismissedListener);
                                Intent launchIntent = new Intent(this, PremiumOneTime.class);
                                // The "packageId" extra is a fixed id, not getPackageName().
                                launchIntent.putExtra("packageId", "keto.weightloss.diet.plan");
                                if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                                    launchIntent.putExtra("fromOneTimeNotifiacation", true);
                                }
                                if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                                    launchIntent.putExtra("fromOneTimeArticle", true);
                                }
                                startActivity(launchIntent);
                                try {
                                    Bundle params_21 = new Bundle();
                                    params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                    FirebaseAnalytics.getInstance(this).logEvent("oneTimeNotificationOpened", params_21);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Clearing the static flag stops later creations in this process from repeating the
            // offer block unless an offer extra sets it again.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                showOneTimeOffer = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Without the extra, deepLink keeps its empty default, which the routing and splash
            // checks below treat as no link.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
            Log.d("shareitems", deepLink + " is link ");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Every step after this point that uses the prefs field depends on this assignment.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // enablePendingPurchases is required for the client to report PENDING purchases.
            // Passing this activity as listener routes them to onPurchasesUpdated.
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override

                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    // restorePurchases and loadProductPrices run only on an OK setup. The
                    // disconnect callback is empty, so the connection is not restarted here.
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        try {
                            restorePurchases();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            loadProductPrices();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // If the application object is not an AnalyticsApplication the cast throws and the tracker
        // stays null for AnalyticsLogger.
        Tracker t = null;
        try {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();

            t = application.getDefaultTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Created once per instance; every network helper below depends on it.
            if (appHelper == null) {
                appHelper = new AnalyticsLogger(this, t, firebaseAnalytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appHelper.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Course refresh. First launch: nothing stored, so fetch, without setting the day
            // stamp. Second launch that day: the stamp differs, so it is set and the list fetched.
            // Third launch that day: the stamp matches, so nothing is fetched. The stamp uses the
            // dd-MMM-yyyy pattern in the default locale.
            if (isNetworkAvailable(this)) {
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                    fetchCourses();
                } else {
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String packDate = df.format(date);
                    if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "").equals(packDate)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", packDate).apply();
                        fetchCourses();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isNetworkAvailable(this)) {
                // Only one package fetches this extra language list.
                if (getPackageName().equals("learn.dance.move.step") ) {
                    fetchLanguages();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Runs once per install, guarded by "subscribed". It subscribes to "all",
            // "apppromotion", a package_language topic, a sim_country topic and the user topic,
            // and unsubscribes from the bare package topic. Because of the guard, a later language
            // change does not update these subscriptions here.
            if (!prefs.getBoolean("subscribed", false)) {

                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");

                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));

                prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());


                String simCountry = AnalyticsLogger.simCountry;
                // With simCountry "us" the topic is "sim_us". A null country yields "sim_null".
                String countrySeed = "sim_" + simCountry;

                FirebaseMessaging.getInstance().subscribeToTopic(countrySeed);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();

                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AnalyticsLogger.userTopic));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Queries purchases here as well as from the billing setup callback.
            restorePurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AnalyticsLogger.logEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The link is tested in this order: "/articles" is checked before "/article/",
            // "/courses/" before "/homePage", then internal-host tag, category and video paths,
            // then other internal-host links, and finally web-host "openurl2/" links. Each route
            // logs its own analytics event with the saved language.
            if (deepLink != null && deepLink.contains("/articles")) {
                openArticle("", true);
                try {
                    Bundle params_21 = new Bundle();
                    params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticlesOpened", params_21);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && deepLink.contains("/courses/")) {

                // Same substring rule as the menu trimming above: the diet list opens only if
                // "courseLangs" contains the saved language, otherwise the track home opens.
                if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"))) {
                    bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    navController.navigate(R.id.dietListFragment, null);
                    try {
                        Bundle params_21 = new Bundle();
                        params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationCourseOpened", params_21);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                    try {
                        Bundle params_21 = new Bundle();
                        params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationHomePageOpened", params_21);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (deepLink != null && deepLink.contains("/homePage")) {
                bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                navController.navigate(R.id.newTrackHomeFragment, null);
                try {
                    Bundle params_21 = new Bundle();
                    params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationHomePageOpened", params_21);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/article/")) {

                String articleid = "";

                try {
                    // Everything after the first "article/" is the id, so ".../article/123" gives
                    // "123". A link ending at "article/" gives no second element and throws, which
                    // is caught and leaves the id empty, opening the article list.
                    articleid = deepLink.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (articleid != null && !articleid.isEmpty()) {
                    openArticle(articleid, true);
                } else {
                    openArticle("", true);
                }

                try {
                    Bundle params_21 = new Bundle();
                    params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticleOpened", params_21);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("deeplink.example")) {

                String tagname = "";
                String catname = "";

                if (deepLink.contains("/tags")) {
                    // The decoded tag is used as both code and name, with fromTags true. A link
                    // without text after "/tags/" throws, and the outer catch skips routing.
                    tagname = URLDecoder.decode(deepLink.split("/tags/")[1]);
                    catname = tagname;
                    showAdThenOpenPage(tagname, catname, true, true);
                    try {
                        Bundle params_21 = new Bundle();
                        params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationTagsOpened", params_21);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deepLink.contains("/category")) {
                    // Matched on "/category", but the split needs "/category/" with text after it.
                    // Otherwise indexing [1] throws and nothing opens.
                    catname = URLDecoder.decode(deepLink.split("/category/")[1]);
                    tagname = catname;
                    showAdThenOpenPage(tagname, catname, false, true);
                    try {
                        Bundle params_21 = new Bundle();
                        params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationCategoryOpened", params_21);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/video")) {
                    // Only the video id is set on the item before its code, title and channel are
                    // read into the player intent.
                    String vid = URLDecoder.decode(deepLink.split("/video/")[1]);

                    try {
                        Intent videoIntent;
                        com.ixnonor.crafts.others.VideoItem item = new com.ixnonor.crafts.others.VideoItem();
                        item.setVideoId(vid);
                        videoIntent = new Intent(this, SecondMainActivity.class);
                        videoIntent.putExtra("playerfragment", true);
                        videoIntent.putExtra("code", item.getCode());
                        videoIntent.putExtra("title", item.getTitle());
                        videoIntent.putExtra("channel", item.getChannel());
                        startActivity(videoIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other internal-host link goes through handleDeepLink with "push" as the
                    // fallback title.
                    handleDeepLink(deepLink, "push", MainActivity.this);
                    try {
                        Bundle params_21 = new Bundle();
                        params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", params_21);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (deepLink != null && deepLink.contains("http://linkhost.example/openurl2/")) {

                handleDeepLink(deepLink, "", MainActivity.this);
                try {
                    Bundle params_21 = new Bundle();
                    params_21.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", params_21);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The splash is skipped when the launch came from the one-time notification, when
            // "appOpenedtime" is exactly 2, or when a deep link is present. Otherwise it starts
            // once per process, and only while a home-type tab is selected for the package group.
            if (!getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)
                    && getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) != 2
                    && (deepLink == null || deepLink.isEmpty())) {
                try {
                    switch (getPackageName()) {
                        case "academy.learn.piano":
                        case "learn.crafts.diy.arts":
                        case "meditate.sleep.relax.app":
                        case "animedrawing.tutorial.stepbystep":
                            if (!splashShown && (bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                                    || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) {
                                (new MainActivity.SplashLoadTask()).execute();
                                splashShown = true;
                            }
                            break;
                        case "baby.led.weaning.cookbook":

                            if (!splashShown && (bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.babyLed
                                    || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked())) {
                                (new MainActivity.SplashLoadTask()).execute();
                                splashShown = true;
                            }
                            break;
                        default:
                            if (!splashShown && (bottomNavigationView.getSelectedItemId() == R.id.newHome
                                    || navigationView.getMenu().findItem(R.id.newHome).isChecked())) {
                                (new MainActivity.SplashLoadTask()).execute();
                                splashShown = true;
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String fromCardView = "";
            if (getIntent().getStringExtra("fromCardView") != null) {
                fromCardView = getIntent().getStringExtra("fromCardView");
            }
            // && binds tighter than ||, so this is true for counts above 2 that are even, or for a
            // "fromCardNotifyPremium" extra. Counts 4 and 6 qualify, while 2, 3 and 5 do not.
            if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) > 2 &&
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("appOpenedtime", 0) % 2 == 0 ||
                    fromCardView.equals("fromCardNotifyPremium")) {
                if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                        && !getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)) {
                    // A uniform draw of 0, 1 or 2 picks one of three prompt variants. The matching
                    // source label is stored in "PremiumBuyFrom" and the same variant is sent as
                    // the "fromCardView" extra.
                    int ribson = new Random().nextInt(3);
                    Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                    if (ribson == 0) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                        intent.putExtra("fromCardView", "fromCardRibson");
                    } else if (ribson == 1) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                        intent.putExtra("fromCardView", "fromCardNotifyPremium");
                    } else {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        intent.putExtra("fromCardView", "fromCardView");
                    }
                    startActivity(intent);

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Queues a one-time reminder for the next 10:00 local time, only once per install. At 09:30
     * the delay is 30 minutes. At 11:00 today's 10:00 has passed, so tomorrow's is used: 23 hours,
     * or 1380 minutes.
     */
    private void scheduleNewPremiumNotify() {
        Calendar todaystartCalendar = Calendar.getInstance();
        todaystartCalendar.set(Calendar.HOUR_OF_DAY, 10);
        todaystartCalendar.set(Calendar.MINUTE, 00);
        todaystartCalendar.set(Calendar.SECOND, 00);

        Calendar tomorrowCalendar = Calendar.getInstance();

        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 10);
        tomorrowCalendar.set(Calendar.MINUTE, 00);
        tomorrowCalendar.set(Calendar.SECOND, 00);

        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);

        // diff is recomputed against a fresh time, and zero or negative means 10:00 today is not
        // in the future.
        long diff = todaystartCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (diff <= 0) {
            todaystartCalendar = tomorrowCalendar;
        }

        // Integer division truncates, so a delay of 29 minutes 59 seconds becomes 29 minutes.
        long minuteDiff = (todaystartCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000 / 60;

        boolean newPremiumNotify = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("newPremiumNotify", true);
        if (newPremiumNotify) {
            // The flag is cleared before enqueueing, so a failing enqueue is not retried on later
            // launches.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();

            androidx.work.OneTimeWorkRequest work = new androidx.work.OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                    .setInitialDelay(minuteDiff, TimeUnit.MINUTES)
                    .setConstraints(androidx.work.Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();
            androidx.work.WorkManager.getInstance(this).enqueue(work);
        }

    }

    /**
     * Queues a periodic reminder every 3 days, first after 2 days, once per install. It uses a
     * plain enqueue, so the one-shot preference is what keeps duplicates out.
     */
    private void schedulePremiumEveningNotify() {
        try {
            boolean premiumNotifyEvening = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumNotifyEvening", true);
            if (premiumNotifyEvening) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();

                PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3L, TimeUnit.DAYS)
                        .setInitialDelay(2L, TimeUnit.DAYS)
                        .setConstraints(androidx.work.Constraints.NONE)
                        .addTag("premiumNotifyEvening")
                        .build();
                androidx.work.WorkManager.getInstance(this).enqueue(work);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the resume steps before super.onResume. It moves an onboarding tab selection back to
     * newHome, consumes the one-shot "showPremium" flag, clears isPaused, and resumes any update
     * already in progress.
     */
    @Override
    protected void onResume() {

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Coming back from the onboarding destination would otherwise leave that item
            // selected. Here newHome is reselected in both menus and opened.
            if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null && (bottomNavigationView.getSelectedItemId() == R.id.onBoardingMainActivity
                    || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked())) {

                bottomNavigationView.setSelectedItemId(R.id.newHome);
                navigationView.getMenu().findItem(R.id.newHome).setChecked(true);

                navController.navigate(R.id.newHome, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The flag is cleared before the intro opens, so it triggers only one time per
            // setting.
            if (prefs.getBoolean("showPremium", false)) {
                prefs.edit().putBoolean("showPremium", false).apply();
                openPremiumIntro(AnalyticsLogger.premiumProductId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();

        try {
            if (updateManager != null) {
                updateManager.getAppUpdateInfo()
                        .addOnSuccessListener(updateState -> {
                            // Resuming after an immediate update started but was interrupted calls
                            // the flow again, which returns the user to the update screen.
                            installDownloadedUpdate(updateState);
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the activity paused and dismisses a visible splash, so a late image callback will not
     * show it while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (splashDialog != null && splashDialog.isShowing())
                splashDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an IMMEDIATE update flow with request code 167 when an update is available, then
     * stores the installed version. That stops onCreate from checking again for this version.
     */
    private void handleUpdateState(int versionNumber, com.google.android.play.core.appupdate.AppUpdateInfo updateState) {
        if (updateState.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                updateManager.startUpdateFlowForResult(updateState, AppUpdateType.IMMEDIATE, this, 167);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("updateVersionCode", versionNumber).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only an update already in progress is resumed. A newly available update is handled by
     * handleUpdateState.
     */
    private void installDownloadedUpdate(com.google.android.play.core.appupdate.AppUpdateInfo updateState) {
        try {
            if (updateState.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                updateManager.startUpdateFlowForResult(updateState, AppUpdateType.IMMEDIATE, this, 167);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches and shows the server's splash dialog. doInBackground only builds the URL.
     * onPostExecute starts an asynchronous Ion request, and its callback picks a splash, stores
     * remote flags and builds the dialog. The dialog shows only when its image has loaded, the
     * activity is not paused and a home tab is still selected. The fields hold the chosen splash
     * for the click handler.
     */
    public class SplashLoadTask extends AsyncTask<Void, Void, Void> {

        String message = "";
        String type = "";
        String url = "";
        String fragment = "";
        String image = "";
        String button = "";
        Boolean shouldShow = false;
        String splashUrl;
        String splashCode;

        SplashLoadTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The device parameters start the query string, and "apppage=home" is appended
                // after them.
                splashUrl = "https://splash.example/splash.php" + appHelper.getDeviceParams(getApplicationContext());
                splashUrl += "&apppage=home";

                // "pass=1" is sent only on the first launch ever, and the flag is cleared right
                // after building the URL.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl += "&pass=" + "1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }


            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            try {

                Log.e("notshowingsplash", "url : " + splashUrl);

                // A 60-second timeout. The extra header value comes from a string resource.
                com.koushikdutta.ion.Ion.with(getApplicationContext()).load(splashUrl)
                        .setTimeout(60 * 1000)
                        .setHeader("bolton", getString(R.string.colour))
                        .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception error, JsonObject result) {


                                // On error, result is null. The array lookup below then throws,
                                // the fallback lookup throws too, and the outer catch ends the
                                // callback without a dialog.
                                try {
                                    Log.e("splash_url", "result : " + result);
                                } catch(Exception e1){
                                    e1.printStackTrace();
                                    return;
                                }
                                try {
                                    JsonObject splashChild = null;
                                    try {
                                        // first splash not shown yet, or one marked as unlimited
                                        com.google.gson.JsonArray splashes = result.getAsJsonArray("splashes");
                                        // A message counts as already shown when it is a substring
                                        // of the "messageSplash" history. With history "empty |
                                        // Sale" and message "Sale" that splash is skipped unless
                                        // it is unlimited. A null message makes contains throw,
                                        // which drops to the single-splash fallback.
                                        for (int i = 0; i < splashes.size(); i++) {
                                            String splashText = null;
                                            try {
                                                splashText = splashes.get(i).getAsJsonObject().get("message").getAsString();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            // This local shadows the field. The field itself is
                                            // set further down from the chosen splash.
                                            String unlimitedFlag = null;
                                            try {
                                                unlimitedFlag = splashes.get(i).getAsJsonObject().get("unlimited").getAsString();
                                            } catch (Exception e1) {
                                            }
                                            if (!prefs.getString("messageSplash", "empty").contains(splashText) || (unlimitedFlag != null && unlimitedFlag.equals("true"))) {
                                                splashChild = splashes.get(i).getAsJsonObject();
                                                break;
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        // Used when the response has no "splashes" array or it
                                        // cannot be read: a single "splash" object is taken as is,
                                        // with no history check at this step.
                                        splashChild = result.getAsJsonObject("splash");

                                    }

                                    // With no chosen splash, every field keeps its empty default,
                                    // and shouldShow stays false because any history contains the
                                    // empty string.
                                    if (splashChild != null) {
                                        try {
                                            message = splashChild.get("message").getAsString();
                                            image = splashChild.get("image").getAsString();
                                            button = splashChild.get("button").getAsString();
                                            splashCode = "0";
                                            type = splashChild.get("type").getAsString();

                                            try {


                                                // The three remote flags come from the response's
                                                // top level, but are stored only when a splash was
                                                // chosen. When absent, "showAds" and "showAssistant"
                                                // default to false and "showNewAndHot" to true.
                                                JSONObject object = new JSONObject(result.toString());
                                                boolean showAds = false;
                                                if (object.has("showAds")) {
                                                    showAds = object.getBoolean("showAds");
                                                }
                                                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAds", showAds).apply();
                                                Log.d("remoteCon", "3 showads: " + showAds);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {

                                                JSONObject object = new JSONObject(result.toString());
                                                boolean showAssistant = false;
                                                if (object.has("showAssistant")) {
                                                    showAssistant = object.getBoolean("showAssistant");
                                                }
                                                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistant).apply();
                                                Log.d("remoteCon", "3 showAssistant: " + showAssistant);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {

                                                JSONObject object = new JSONObject(result.toString());
                                                boolean showNewAndHot = true;
                                                if (object.has("showNewAndHot")) {
                                                    showNewAndHot = object.getBoolean("showNewAndHot");
                                                }
                                                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot).apply();
                                                Log.d("remoteCon", "3 showNewAndHot: " + showNewAndHot);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }


                                    try {
                                        // A type that holds a web-host link is rewritten to the
                                        // internal host, matching handleDeepLink's own rewrite.
                                        if (type.contains("http://linkhost.example/")) {
                                            type = type.replace("http://linkhost.example/", "deeplink.example");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A "url" splash keeps its address and an "inapp" splash
                                        // its fragment link. A missing "unlimited" value falls
                                        // back to "false". The literal text "null" counts as no
                                        // type.
                                        if (type != null && !type.equals("null") && !type.isEmpty()) {
                                            if (type.toLowerCase().equals("url")) {
                                                url = splashChild.get("url").getAsString();
                                            } else if (type.toLowerCase().equals("inapp")) {
                                                fragment = splashChild.get("fragment").getAsString();
                                            }

                                            try {
                                                unlimitedFlag = splashChild.get("unlimited").getAsString();
                                            } catch (Exception e) {
                                                unlimitedFlag = "false";
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A missing "url" or "fragment" field stops the callback
                                        // here, before any dialog is built.
                                        return;
                                    }


                                    try {
                                        // Repeats the history check for the chosen splash, which
                                        // covers splashes taken from the single-object fallback.
                                        if (!prefs.getString("messageSplash", "empty").contains(message) || (unlimitedFlag != null && unlimitedFlag.equals("true"))) {
                                            shouldShow = true;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (shouldShow) {
                                            // The dialog is built now but only shown from the
                                            // image callback. A failed image load leaves it
                                            // hidden.
                                            splashDialog = new Dialog(MainActivity.this);
                                            try {
                                                splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            splashDialog.setCancelable(true);
                                            try {
                                                splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            splashDialog.setContentView(R.layout.flash_dialog_new);
                                            ImageView flashButton = splashDialog.findViewById(R.id.flashButton);
                                            ImageView imageFlash = splashDialog.findViewById(R.id.imageFlash);
                                            TextView textFlash = splashDialog.findViewById(R.id.textFlash);
                                            TextView textButton = splashDialog.findViewById(R.id.buttonText);
                                            ImageView exitBtn = splashDialog.findViewById(R.id.flashClose);
                                            textFlash.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                                            textFlash.setText(message);
                                            textButton.setText(button);
                                            try {
                                                textButton.setTypeface(getRobotoTypeface(getApplicationContext()));
                                                textFlash.setTypeface(getRobotoTypeface(getApplicationContext()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                imageFlash.setClipToOutline(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Log.e("splash_url", "resourse start image: " + image);
                                            // Picasso calls onSuccess only after the image is
                                            // placed. The dialog is shown then, if the same
                                            // home-tab condition that started this task still
                                            // holds and the activity is not paused.
                                            Picasso.get()
                                                    .load(image)
                                                    .into(imageFlash, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            try {
                                                                Log.e("splash_url", "resourse ready");
                                                                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                                                    if (bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                                                                            || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                                                                        if (!isPaused)
                                                                            splashDialog.show();
                                                                    }
                                                                } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                                                                    if (bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.babyLed
                                                                            || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked()) {
                                                                        if (!isPaused)
                                                                            splashDialog.show();
                                                                    }
                                                                } else {

                                                                    if (bottomNavigationView.getSelectedItemId() == R.id.newHome || navigationView.getMenu().findItem(R.id.newHome).isChecked()) {
                                                                        if (!isPaused)
                                                                            splashDialog.show();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                AnalyticsLogger.logEvent("Splash dialog shown", message, "AppVersion: " + appHelper.appVersion, false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                            Log.e("splash_url", "resourse failed");

                                                        }


                                                    });

                                            Log.e("splash_url", "resourse end after image ");

                                            // The close button cancels without recording the
                                            // message, so the same splash can return on a later
                                            // process.
                                            exitBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        splashDialog.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        AnalyticsLogger.logEvent("Splash dialog Cancelled", message, "AppVersion: " + appHelper.appVersion, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();

                                                    }
                                                }
                                            });

                                            // A click appends " | " and the message to
                                            // "messageSplash", the history the selection checks
                                            // read. "display" just closes. "url" routes
                                            // internal-host addresses through handleDeepLink and
                                            // opens others with ACTION_VIEW. "inapp" rewrites
                                            // another app scheme to the internal host before
                                            // routing, then closes.
                                            View.OnClickListener click = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {

                                                        try {

                                                            prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + message).apply();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }


                                                        try {
                                                            AnalyticsLogger.logEvent("Splash dialog clicked", message, "AppVersion: " + appHelper.appVersion, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (type != null && !type.equals("null") && !type.isEmpty()) {
                                                            if (type.toLowerCase().equals("display")) {
                                                                try {
                                                                    splashDialog.cancel();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else if (type.toLowerCase().equals("url")) {
                                                                if (url != null && url.contains("deeplink.example")) {
                                                                    handleDeepLink(url, "", MainActivity.this);
                                                                } else if (url != null && !url.isEmpty()) {
                                                                    try {
                                                                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                                                        webIntent.setData(Uri.parse(url));
                                                                        startActivity(webIntent);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                splashDialog.cancel();
                                                            } else if (type.toLowerCase().equals("inapp")) {
                                                                if (fragment != null && !fragment.isEmpty()) {
                                                                    if (fragment.contains("photoapp://app")) {
                                                                        fragment = fragment.replace("photoapp://app", "deeplink.example");
                                                                    }
                                                                    if (fragment.contains("deeplink.example")) {
                                                                        handleDeepLink(fragment, "", MainActivity.this);
                                                                    }
                                                                    try {
                                                                        splashDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                } else {
                                                                    try {
                                                                        splashDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            };

                                            // Both the button and the image share this handler, so
                                            // tapping either records and acts on the splash.
                                            flashButton.setOnClickListener(click);
                                            imageFlash.setOnClickListener(click);

                                        }
                                    } catch (Exception e) {
                                        Log.e("splash_url", "resourse error: " + e.getMessage());
                                        e.printStackTrace();

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Closes the helper's HTTP session and resets the shared page counter to 1. Each step has its
     * own try block, so a null helper does not skip the reset or super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            appHelper.httpSession.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PageState.currentPage = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only an OK result with a non-null list is processed, one handlePurchase call per purchase.
     * User cancellations and error codes do nothing here.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {

        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
