/*
 * Hosts the home screen: a WebView showing a bundled HTML page, a floating search button and an
 * assistant image. The page's address carries device parameters, a dark-mode flag and the saved
 * plan. onViewCreated reads shared preferences and wires both buttons. loadHomeOrShowDialog then
 * either builds the WebView or shows a non-cancelable offline dialog whose Retry loops back
 * through the same network check. loadWebView also sends a background request for home categories
 * and stores one picked at random under "randomCategory". prefs and assistantImageView are
 * assigned in onViewCreated before loadWebView runs, since its scroll listener and URL building
 * read them.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import animedrawing.tutorial.stepbystep.R;

import cz.msebera.android.httpclient.Header;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.Random;

import webclient.HomeWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import helpers.AnalyticsLogger;

public class NewHome extends Fragment {
    WebView webView;
    ImageView assistantImageView;
    HomeWebViewClient webViewClient;
    /**
     * Comes from MainActivity when possible. Also supplies the URL parameters and the HTTP client
     * used by loadHomeCategories.
     */
    AnalyticsLogger apiClient;
    String homeUrl = "file:///android_asset/onboarding/newhome.html";//to be appended with actual url
    /**
     * Null until onViewCreated. loadWebView and its scroll listener dereference it.
     */
    SharedPreferences prefs = null;
    public FloatingActionButton voiceFab;


    /**
     * Offline dialog for the assistant button. Retry opens onboarding when a connection exists and
     * otherwise shows a fresh copy of this dialog, so the user loops until online or Cancel.
     * Returns null if building throws; the caller's show() then throws and is absorbed by its own
     * catch.
     */
    private AlertDialog buildNoConnectionDialog(Context context){
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                if(isNetworkAvailable(context)){
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        // The fromCardView extra tells OnBoardingMainActivity that
                                        // the launch came from the assistant.
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }else{
                                    // A new dialog is built because an AlertDialog button
                                    // dismisses its dialog when clicked.
                                    buildNoConnectionDialog(context).show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
            dialog = alertDialog.create();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return dialog;
    }

    /**
     * Same texts as the dialog above, but Retry rebuilds the home WebView into the given root
     * view, and Cancel leaves for the track home tab instead of staying on an empty page.
     */
    private AlertDialog buildNoConnectionDialogWithView(Context context, View view){
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                if(isNetworkAvailable(context)){
                                    //build again
                                    loadWebView(view);
                                }else{
                                    buildNoConnectionDialogWithView(context, view).show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //go to main screen
                            try {
                                dialog.dismiss();
                                // Navigation relies on the host being MainActivity; if the cast or
                                // lookup fails the exception is swallowed and only the dismiss has
                                // happened.
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    // Selecting the item keeps the bottom bar highlight in step
                                    // with the destination just navigated to.
                                    BottomNavigationView ketoBotomNavigation = ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto);
                                    ketoBotomNavigation.setSelectedItemId(R.id.newTrackHomeFragment);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
            dialog = alertDialog.create();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return dialog;
    }



    /**
     * Configures the WebView and loads the home page. Most settings sit in their own try, so one
     * failing step does not stop the rest. A failure in the outer block skips the load and the
     * categories request, but the analytics event below still fires.
     */
    private void loadWebView(View rootView){
        try {
            webView = rootView.findViewById(R.id.newHome_webView);
            try {
                //for scroll change of webview
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Scrolling down (scrollY growing) hides the search button and the
                        // assistant, and scrolling up shows them again. Nothing changes when
                        // scrollY is equal.
                        if (scrollY > oldScrollY) {
                            try {
                                if (voiceFab != null) {
                                    voiceFab.hide();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            //perform hide animation here
                            try {
                                // requireContext throws once the fragment is detached; the catch
                                // below keeps a late scroll event from crashing.
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    // Define the animation
                                    Animation hideAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.push_down_out);
                                    assistantImageView.startAnimation(hideAnimation);
                                    try {
                                        // Visibility changes right after the animation starts,
                                        // without waiting for it to end.
                                        assistantImageView.setVisibility(View.GONE);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        } else if (scrollY < oldScrollY) {
                            try {
                                if (voiceFab != null) {
                                    voiceFab.show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            //perform show animation here
                            try {
                                // The assistant reappears only if the saved showAssistant flag is
                                // true, matching the check in onViewCreated.
                                if (prefs.getBoolean("showAssistant", false)) {
                                    assistantImageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                // Reuses MainActivity's helper. A null helper, or a host that is not MainActivity,
                // falls back to a new logger built with null arguments, so the later calls have a
                // logger.
                apiClient = ((MainActivity)getActivity()).appHelper;
                if(apiClient ==null){
                    apiClient = new AnalyticsLogger(getActivity(), null, null);
                }
            } catch (Exception ex) {
                apiClient = new AnalyticsLogger(getActivity(), null, null);
            }
            // Built anew from the page's address each time, so a recreated view does not repeat
            // the parameters.
            String homeUrl = this.homeUrl + apiClient.getDeviceParams(getActivity());
            try {
                // Masking uiMode keeps only the night bits. With night mode on, base plus params
                // becomes base plus params plus "&dark"; light or undefined leaves the address
                // unchanged.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        //for app in dark mode
                        homeUrl=homeUrl+"&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        // light mode: nothing to append
                        break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }


            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                // Turns on scripts and DOM storage for the loaded page.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                // allowNavigation works as a one-shot flag: the first load after it is set uses
                // normal HTTP caching and clears it. Later loads prefer cached copies, even stale
                // ones. If the host is not MainActivity the cast throws and the cache-first mode
                // is used.
                if (((MainActivity)getActivity()).allowNavigation) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity)getActivity()).allowNavigation = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }catch (Exception ex){
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                ex.printStackTrace();
            }

            // A blank or whitespace-only plan adds nothing. Otherwise the stored value is appended
            // untrimmed, so a plan "abc" adds "&prefs=abc".
            if(!prefs.getString("prefsPlan", "").trim().equals("")){
                homeUrl = homeUrl + "&prefs="+prefs.getString("prefsPlan", "");
            }

            Log.d("newhomeopen", "url: "+ homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            // The category list is fetched from the address in R.string.homeurl, with the version
            // code and app parameters attached. Its response only updates preferences and does not
            // change the page being loaded.
            loadHomeCategories(getString(R.string.homeurl)+"?versionCode="+AnalyticsLogger.VERSION_CODE+ apiClient.getAppParams(getActivity()));
        }catch (Exception ex){
            ex.printStackTrace();
        }


        try {
            // Logs the opening with the saved language, defaulting to "en".
            Bundle bundle = new Bundle();
            bundle.putString("language",
                    getActivity().getSharedPreferences(getActivity().getPackageName(),
                            Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Fetches the category list asynchronously and stores one category name under randomCategory.
     * Nothing is returned and the WebView is not touched.
     */
    void loadHomeCategories(String url){

        try{
            apiClient.getHttpClient().get(requireContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response){
                    try {

                        // getActivity is null if the fragment was detached before the response
                        // arrived; the resulting exception is caught below and nothing is stored.
                        // This local prefs opens the same package-named file as the field.
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        JSONArray jsonArray = new JSONArray(new String(response));
                        //get random category
                        try {
                            Random r = new Random();
                            // nextInt(n) gives 0 to n-1, so with five categories any index from 0
                            // to 4. An empty array makes nextInt(0) throw. The fallback's
                            // getJSONObject(0) then throws too, and the outer catch leaves the old
                            // value in place.
                            int randomIndex = r.nextInt(jsonArray.length());
                            JSONObject object = jsonArray.getJSONObject(randomIndex);
                            String category = object.getString("category");
                            prefs.edit().putString("randomCategory", category).apply();
                        }catch (Exception inexcept){
                            // Also reached when the randomly chosen entry has no category key; the
                            // first entry is used instead.
                            JSONObject object = jsonArray.getJSONObject(0);
                            prefs.edit().putString("randomCategory", object.getString("category")).apply();
                            inexcept.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A failed request leaves any previously stored randomCategory unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // failures are ignored
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reports true when the lookup itself throws, so an error counts as online and the page load
     * is attempted.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = true;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return networkAvailable;
    }

    /**
     * Called by the assistant image. Opens onboarding when online, else shows the offline dialog
     * whose Retry repeats this check.
     */
    public void openOnboardingOrShowDialog(Context context){
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                buildNoConnectionDialog(context).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. The
        // colour is set on the activity window, so it stays after leaving this fragment.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        // Assigned before anything reads it: the visibility check below, loadWebView and the
        // scroll listener all use this field.
        prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImageView = view.findViewById(R.id.assistantImageView);
        try {
            // showAssistant defaults to false, so the assistant stays hidden until that flag is
            // saved as true.
            if (prefs.getBoolean("showAssistant", false)) {
                assistantImageView.setVisibility(View.VISIBLE);
            }else{
                assistantImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openOnboardingOrShowDialog(getActivity());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });


        try {
            voiceFab = view.findViewById(R.id.main_fab_voice);
            // Packages whose name contains "kids" start with the search button hidden, though an
            // upward scroll calls show() on it later.
            if (getActivity().getPackageName().contains("kids")) {
                voiceFab.hide();
            } else {
                voiceFab.show();
            }
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    {
                        try {
                            // Logs the search click with the language and package name before
                            // opening the search screen. A logging failure does not block the
                            // navigation.
                            Bundle bundle = new Bundle();
                            bundle.putString("language",
                                    requireContext().getSharedPreferences(requireContext().getPackageName(),
                                            Context.MODE_PRIVATE).getString("languageset", "en"));
                            bundle.putString("app_id", requireContext().getPackageName());
                            FirebaseAnalytics.getInstance(requireContext()).logEvent("searchButtonClickHome", bundle);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        try {
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);
                            getActivity().startActivity(intent);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Runs last, so prefs, assistantImageView and voiceFab are assigned before the WebView's
        // scroll listener can use them.
        loadHomeOrShowDialog(requireContext(), view);
    }

    /**
     * When online, builds the WebView into the given root view. When offline, shows the dialog
     * whose Retry calls loadWebView directly once a connection exists.
     */
    public void loadHomeOrShowDialog(Context context, View view){
        try{
            if (isNetworkAvailable(context)){
                loadWebView(view);
            }else{
                buildNoConnectionDialogWithView(context, view).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }


}
