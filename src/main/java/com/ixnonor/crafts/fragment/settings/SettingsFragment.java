/*
 * Builds the settings screen from the fragment_settings2 layout and connects each card to an
 * action. onCreateView opens the shared preferences file named after the package and derives
 * premium and notification state from it. It then sets the Roboto asset font on the labels and
 * attaches click listeners that open other activities, toggle stored flags, or launch store and
 * share intents. The prefs field and the two status TextViews are assigned during onCreateView and
 * read later by the listeners, so the listeners rely on that method having run first. Most steps
 * sit in their own try/catch that prints the stack trace and carries on, so one failing lookup or
 * call leaves the rest of the setup running.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import animedrawing.tutorial.stepbystep.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

/**
 * Fragment that holds state filled in by onCreateView, which its click listeners then read and
 * update.
 */
public class SettingsFragment extends Fragment {

    /**
     * Preferences file named after the package, opened in private mode; assigned in onCreateView
     * and used by every listener, which read and write the theme, notification and
     * premiumFromSettings keys in it.
     */
    SharedPreferences prefs;
    View rootView;
    /**
     * Snapshot of the three purchase flags taken when the view is created; the theme listener
     * reads the flags again itself instead of using this value.
     */
    boolean isPremium = false;
    /**
     * Cached "notification" preference, defaulting to true when the key is absent; used only to
     * choose the initial status text.
     */
    boolean notificationsEnabled = true;
    ImageView removeAdsArrow;

    /**
     * Label on the theme card that shows Auto, Dark or Light; assigned inside the font setup block
     * and rewritten by the theme listener on each click.
     */
    TextView themeStatus;

    /**
     * Creates a new Typeface from the bundled asset on every call, so each label set below gets
     * its own instance loaded from the same file.
     */
    public Typeface loadTypeface(Context context) {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

        // getActivity() must be non-null here, so the fragment must already be attached; the
        // analytics code in the listeners opens the same file again by package name.
        prefs = getActivity().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        // Premium if any one of the lifetime, monthly or six-month flags is true; for example
        // purchased=false and monthlySubscribed=true gives isPremium=true. A missing key counts as
        // false.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false);
        notificationsEnabled = prefs.getBoolean("notification", true);

        final CardView tellFriend = rootView.findViewById(R.id.tellFriendRelative);
        final CardView privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        final CardView termsOfUse = rootView.findViewById(R.id.TermsOfUse);
        final CardView rateApp = rootView.findViewById(R.id.RateApp);
        final CardView moreApps = rootView.findViewById(R.id.moreappsRelative);
        final CardView removeAds = rootView.findViewById(R.id.RemoveAds);
        final CardView notifications = rootView.findViewById(R.id.autoMay);
        final CardView changePrefs = rootView.findViewById(R.id.changePrefs);
        final CardView favs = rootView.findViewById(R.id.favs);
        CardView changeLanguage = rootView.findViewById(R.id.changelanguage);
        CardView newCategory = rootView.findViewById(R.id.newCategory);
        CardView theme = rootView.findViewById(R.id.darkTheme);

        CardView needHelp = rootView.findViewById(R.id.NeedHelpRelative);

        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);

        ScrollView scrollView = rootView.findViewById(R.id.scrollView);

        // Hides the more-apps card only when the package name equals this exact id; every other
        // build keeps it visible.
        try{
            if (getContext().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                moreApps.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The help card is hidden and given a listener whose body is empty, so it has no
            // action.
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Any package name containing "kids" anywhere hides the request-category card; all other
        // names show it.
        if(getContext().getPackageName().contains("kids")){
            newCategory.setVisibility(View.GONE);
        }else{
            newCategory.setVisibility(View.VISIBLE);
        }

        // Shows "Version " followed by the manifest versionName in the version label; only
        // NameNotFoundException is caught in this block.
        try {
            // Retrieve app information
            PackageManager packageManager = requireContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(requireContext().getPackageName(), 0);

            // Get the version name
            String versionName = "Version " + packageInfo.versionName;


            // Set the values to TextViews
            TextView versionNameTextView = rootView.findViewById(R.id.version);

            versionNameTextView.setText(versionName);

            versionNameTextView.setTypeface(loadTypeface(requireContext()));

            Log.d("versionnum", "no: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Handle case where package name is not found
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }

        // Sets the asset font on each label in turn. An exception at any step skips every later
        // step in this block, including the assignments of themeStatus and notificationStatus that
        // later code and the listeners use.
        try{
            TextView PPText = rootView.findViewById(R.id.privacyPolicyText1);
            PPText.setTypeface(loadTypeface(requireContext()));

            TextView language = rootView.findViewById(R.id.changelanguageText);
            language.setTypeface(loadTypeface(requireContext()));

            TextView TOUText = rootView.findViewById(R.id.TermsOfUseText1);
            TOUText.setTypeface(loadTypeface(requireContext()));

            TextView text1 = rootView.findViewById(R.id.text1);
            text1.setTypeface(loadTypeface(requireContext()));

            TextView newCategoryText = rootView.findViewById(R.id.newCategoryText);
            newCategoryText.setTypeface(loadTypeface(requireContext()));

            themeStatus = rootView.findViewById(R.id.darkThemearrow);
            themeStatus.setTypeface(loadTypeface(requireContext()));

            TextView text4 = rootView.findViewById(R.id.text4);
            text4.setTypeface(loadTypeface(requireContext()));


            // Remove Ads
            TextView removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadTypeface(requireContext()));

            // Premium users see the premium label in place of the layout's remove-ads text.
            if (isPremium){
                removeAdsText.setText(getString(R.string.premium_user));
            }


            // Notification
            notificationStatus = rootView.findViewById(R.id.autoMayarrow);
            notificationStatus.setTypeface(loadTypeface(requireContext()));

            // Initial text follows the stored flag, which counts as on when the key has never been
            // written.
            if (notificationsEnabled){

                notificationStatus.setText(getString(R.string.notify_on));
            }else{
                notificationStatus.setText(getString(R.string.notify_off));
            }

            // If the notification permission is denied, the text is replaced and the stored flag
            // is forced to false, so a denied permission overrides a stored true. For example,
            // notification=true with the permission denied leaves the preference false once this
            // screen has opened.
            try {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    notificationStatus.setText(requireContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }


            TextView notificationsText = rootView.findViewById(R.id.autoMayText);
            notificationsText.setTypeface(loadTypeface(requireContext()));

            TextView favsText = rootView.findViewById(R.id.favsText);
            favsText.setTypeface(loadTypeface(requireContext()));

            TextView changePrefsText = rootView.findViewById(R.id.changePrefsText);
            changePrefsText.setTypeface(loadTypeface(requireContext()));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Premium users get no arrow and a disabled card; the listener set further down is still
        // attached, but a disabled view does not deliver clicks to it.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        try {
            // Maps the stored theme code to its label: -1 or a missing key shows Auto, 2 shows
            // Dark and 1 shows Light. Any other value leaves the label text from the layout.
            if(prefs.getInt("themeOfApp",-1) == -1){
                themeStatus.setText("Auto");
            }else if(prefs.getInt("themeOfApp",-1) == 2){
                themeStatus.setText("Dark");
            }else if(prefs.getInt("themeOfApp",-1) == 1){
                themeStatus.setText("Light");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Reads all three purchase flags again at click time, so flags written
                        // after the view was created still unlock the theme toggle without
                        // rebuilding the screen.
                        if(!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false)){
                            // Non-premium users get a dialog whose positive button opens the
                            // onboarding activity with the fromCardView extra, the same entry
                            // point the remove-ads card uses.
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                            dialog.setTitle(getString(R.string.discovered_premium));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog1, which) -> {
                                dialog1.dismiss();
                                try{
                                    Intent i = new Intent(requireContext(), OnBoardingMainActivity.class);
                                    i.putExtra("fromCardView", "fromCardView");
                                    requireContext().startActivity(i);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            });
                            dialog.show();
                        }else{

                            // Cycles the theme Auto (-1) to Dark (2) to Light (1) and back to
                            // Auto, storing the new code, applying the matching AppCompat night
                            // mode and updating the label. For example, a stored 2 becomes 1 with
                            // MODE_NIGHT_NO. A stored value outside these three leaves everything
                            // unchanged on click.
                            if(prefs.getInt("themeOfApp",-1) == -1){
                                prefs.edit().putInt("themeOfApp", 2).apply();
                                // setDefaultNightMode applies app-wide, and AppCompat recreates
                                // running activities whose mode changes, which can include the
                                // host of this fragment.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeStatus.setText("Dark");
                            }else if(prefs.getInt("themeOfApp",-1) == 2){
                                prefs.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeStatus.setText("Light");
                            }else if(prefs.getInt("themeOfApp",-1) == 1){
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeStatus.setText("Auto");
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears premiumFromSettings before opening the onboarding screen with the
                // fromCardView extra.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try{
                    Intent i = new Intent(requireContext(), OnBoardingMainActivity.class);
                    i.putExtra("fromCardView", "fromCardView");
                    requireContext().startActivity(i);
                    Log.d("clickedcard", "ads");

                    // Logs the click together with the stored languageset value, or "en" when
                    // unset; analytics errors are caught on their own, so they never affect the
                    // activity that has already started.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        mFirebaseAnalytics.logEvent("settingsPremiumButton", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Opens the signup activity, then logs settingsRequestCategory with the current language.
        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(getContext(), SignupActivity.class);
                    startActivity(i);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        mFirebaseAnalytics.logEvent("settingsRequestCategory", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored flag: off turns on and on turns off. Both branches read the key
                // with a default of true, so a missing key counts as on and the first tap turns it
                // off.
                if (!prefs.getBoolean("notification", true)) {


                    notificationStatus.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();



                    // On Android 13 and above with the permission still denied, turning
                    // notifications on also resets NotifyPermissionAsked to false; on older
                    // versions only the notification flag changes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                        try {
                            prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true) );
                }else if (prefs.getBoolean("notification", true)) {

                    notificationStatus.setText(getString(R.string.notify_off));

                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis", "t " + prefs.getBoolean("notification", true) );
                }

                Log.d("clickedcard", "notification");
            }
        });

        // Opens onboarding with the changePrefs extra instead of the premium entry point.
        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(requireContext(), OnBoardingMainActivity.class);
                    i.putExtra("changePrefs", "changePrefs");
                    requireContext().startActivity(i);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            // The card is made visible here and then shown or hidden by the multiplelanguages flag
            // below, so that flag sets the final state. Its default of false hides the card.
            changeLanguage.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("premiumidVals", "5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));


        if (prefs.getBoolean("multiplelanguages", false)){
            changeLanguage.setVisibility(View.VISIBLE);
        }else{
            changeLanguage.setVisibility(View.GONE);
        }

        // Opens the language chooser and logs settingslanguageChoser with the current language.
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(requireContext(), LanguageActivity.class);
                    startActivity(i);

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                        mFirebaseAnalytics.logEvent("settingslanguageChoser", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        // The privacy and terms cards open the same activity and differ only in which extra key
        // they set.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(requireContext(), PrivacyAndTerms.class);
                    i.putExtra("privacy", "privacy");
                    startActivity(i);
                    Log.d("clickedcard", "pirvacy policy");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent i = new Intent(requireContext(), PrivacyAndTerms.class);
                    i.putExtra("termsofuse",  "termsofuse");
                    startActivity(i);
                    Log.d("clickedcard", "terms of use");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getContext(), FavoriteActivity.class);
                    getContext().startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Shares a plain-text store link built from the package name through the system chooser.
        tellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Log.d("clickedcard", "tell friends");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    String sAux = "https://play.google.com/store/apps/details?id="+getContext().getPackageName();
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Tries the market scheme first. If no app can handle it, ActivityNotFoundException leads
        // to opening the https store page instead.
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Log.d("clickedcard", "rate app");

                    Toast.makeText(requireContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();

                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in a separate task.
                    myAppLinkToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Opens the developer's store listing page through any app that handles the
                    // web link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });

        // Gives each card a ripple foreground. A failure stops the remaining cards in this block,
        // while the notifications card has its own inner catch for a missing resource.
        try {
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            termsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriend.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            theme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            try {
                notifications.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Status label on the notifications card; declared here but assigned in onCreateView and
     * rewritten by the notifications listener on each tap.
     */
    TextView notificationStatus;
}
