package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import animedrawing.tutorial.stepbystep.R;

/**
 * The app's analytics and request helper: sends events to the analytics tracker and Firebase,
 * holds the premium state read at start, and builds the query strings the servers expect.
 */
public class AnalyticsLogger {
    public static boolean isPremium = false;
    public static String simCountry = "";
    public static String premiumProductId = "rstream_premium__iap_ios3";
    public static String premiumPrice = "";
    public static String premiumPriceMacro = "";
    public static String defaultTitle = "";
    public static int userTopic = 0;
    public static int VERSION_CODE = 0;

    private static Tracker tracker;
    private static FirebaseAnalytics firebaseAnalytics;

    public String appVersion = "";
    private final Context context;
    /**
     * URLs reach it already encoded, so it sends them as they are. Each request gets its own context
     * (a child of the client's, sharing its cookies): requests sent together keep their own hosts.
     */
    private final AsyncHttpClient httpClient = new AsyncHttpClient() {
        {
            setURLEncodingEnabled(false);
        }

        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    /** Closing it cancels the requests this logger's client still has pending. */
    public final Closeable httpSession = () -> httpClient.cancelAllRequests(true);

    public AnalyticsLogger(Context context, Tracker tracker, FirebaseAnalytics firebaseAnalytics) {
        this.context = context;
        if (tracker != null) {
            AnalyticsLogger.tracker = tracker;
        }
        if (firebaseAnalytics != null) {
            AnalyticsLogger.firebaseAnalytics = firebaseAnalytics;
        }
    }

    /**
     * Reads the SIM country (the locale's country without a SIM), the app version and the user's
     * push topic, a number from 0 to 99 drawn once per install.
     */
    public void initialize() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountry = tm != null ? tm.getSimCountryIso() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (simCountry == null || simCountry.isEmpty()) {
            simCountry = Locale.getDefault().getCountry();
        }
        simCountry = simCountry.toLowerCase(Locale.ROOT);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!prefs.contains("userTopic")) {
            prefs.edit().putInt("userTopic", new Random().nextInt(100)).apply();
        }
        userTopic = prefs.getInt("userTopic", 0);
        defaultTitle = context.getString(R.string.app_name);
    }

    /** Sends one event to the tracker and to Firebase, whichever this app has. */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        if (tracker != null) {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "event");
            hit.put("&ec", category);
            hit.put("&ea", action);
            hit.put("&el", label);
            if (nonInteraction) {
                hit.put("&ni", "1");
            }
            tracker.send(hit);
        }
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("label", label);
            String name = category.replaceAll("[^A-Za-z0-9_]", "_");
            firebaseAnalytics.logEvent(name.substring(0, Math.min(40, name.length())), params);
        }
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /** The query string that starts a request: "?appname=..&lang=..&version=..&country=..". */
    public String getDeviceParams(Context ctx) {
        return "?" + getAppParams(ctx).substring(1);
    }

    /** The same pairs, continuing a query: "&appname=..&lang=..&version=..&country=..". */
    public String getAppParams(Context ctx) {
        String lang = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        int version = 0;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "&appname=" + ctx.getPackageName() + "&lang=" + lang + "&version=" + version + "&country=" + simCountry;
    }
}
