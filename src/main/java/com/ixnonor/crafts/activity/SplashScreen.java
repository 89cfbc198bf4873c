/*
 * Shows a full-screen splash, prepares app state from shared preferences, then hands off to
 * MainActivity. onCreate applies the premium theme and colours, removes the stored current-course
 * keys, and applies a saved non-English language before inflating the layout. It stores an
 * optional link extra in a field. splashThread waits one second, starts MainActivity with that
 * link, and starts a two-second timer that finishes the splash. showPermissionDialog and
 * onRequestPermissionsResult share request code 224 and the permissionRequests counter, and they
 * can start splashThread once permissions are settled.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import animedrawing.tutorial.stepbystep.R;

import java.util.Locale;

public class SplashScreen extends Activity {
    Thread splashThread;

    /**
     * Incremented by each showPermissionDialog call and read in onRequestPermissionsResult to
     * decide whether to ask again.
     */
    int permissionRequests = 0;

    /**
     * Empty unless the launching intent carries a link extra; splashThread forwards it only when
     * non-empty.
     */
    String link = "";

    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    /**
     * Uses getLocales on API 24 and later, where the first entry is the primary locale, and the
     * deprecated locale field below that. An exception yields null, which updateLocale treats as
     * no change.
     */
    @SuppressWarnings("deprecation")
    private Locale getLocaleFromConfiguration(Configuration config) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return config.getLocales().get(0);
            } else {
                return config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false as soon as one permission is not granted. Below API 23, or with a null context
     * or array, no check is made and the result is true; an exception during the check also ends
     * in true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Changes the locale only when the current one differs from the requested one and its language
     * is English. For example, a device in en with a saved fr switches to French, while a device
     * in de stays as it is.
     */
    public void updateLocale(Context context, Locale locale) {
        try {
            Resources res = context.getResources();

            Configuration config = res.getConfiguration();
            Locale lastLocale = getLocaleFromConfiguration(config);

            if (lastLocale != null && !lastLocale.equals(locale)) {
                if (lastLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                    Locale.setDefault(locale);
                    // The configuration is copied before it is modified. Below API 17 the copy
                    // keeps the old locale, so only Locale.setDefault takes effect there.
                    config = new Configuration(config);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(locale);
                    }
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Typeface from the asset on every call; onCreate calls it once for each of two
     * text views.
     */
    public Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    void showPermissionDialog() {
        try {
            permissionRequests += 1;
            // The tick interval is longer than the 800 ms run and onTick is empty, so the timer
            // only delays the dialog by about 800 ms.
            CountDownTimer countDownTimer = new CountDownTimer(800, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                        // Not cancelable, so the only way out is the OK button, which asks for the
                        // permissions again.
                        builder.setCancelable(false);
                        String message = getResources().getString(R.string.promt_permissions2);

                        String ok = getResources().getString(R.string.ok_text);

                        builder.setMessage(message)
                                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Request code 224 must match the case handled in
                                            // onRequestPermissionsResult.
                                            ActivityCompat.requestPermissions(SplashScreen.this, permissions, 224);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView so the inflated views use
            // it.
            boolean isAppPremium = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if (isAppPremium) {
                this.setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("courseKeys", "id: " + "dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""));
            Log.d("courseKeys", "dietListJson_ : " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""), ""));

            String key = "dietListJson_";

            // The course id is read before its own key is removed below; otherwise the per-course
            // key could not be built. For an id of 12 the removed key is dietListJson_12.
            String appendValue = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "");
            key = key + appendValue;
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove(key).apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseName").apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // apply the saved language
        try {
            // Defaults to en, and English needs no change, so updateLocale runs only for another
            // saved code. This runs before setContentView so the layout is inflated with the
            // chosen language.
            String languagesCode = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languagesCode);
            if (!languagesCode.equals("en")) {
                updateLocale(this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        try {
            // Premium is read again because the background and label can only be changed after the
            // layout exists.
            boolean isAppPremium = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if (isAppPremium) {
                findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.premiumAccent));
                ((TextView) findViewById(R.id.textView3)).setText("PREMIUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("link")) {
                link = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextView textView3 = findViewById(R.id.textView3);
            TextView textView = findViewById(R.id.textView);

            ImageView imageView4 = findViewById(R.id.imageView4);
            ImageView imageView = findViewById(R.id.imageView);

            textView3.setTypeface(loadTypeface(getApplicationContext()));
            textView.setTypeface(loadTypeface(getApplicationContext()));

            textView3.setVisibility(View.VISIBLE);
            imageView4.setImageResource(R.drawable.ic_launcher1);
            imageView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built here but started only from splashThread after MainActivity is launched, so the
        // splash finishes about two seconds after the hand-off.
        final CountDownTimer timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sleeps one second. The launch sits in finally, so MainActivity still starts if the sleep
        // is interrupted.
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashScreen.this,
                            MainActivity.class);

                    try {
                        if (!link.isEmpty()) {
                            intent.putExtra("link", link);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    try {
                        timer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        // Started directly here; onRequestPermissionsResult can also call start on the same
        // thread.
        splashThread.start();

        try {
            // The flag is written as true on every launch through this screen.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 224 is handled. Both branches make the same choice, so the grant
        // result does not decide it. If permissions are still missing and the dialog has been
        // shown at least twice, the dialog is shown again; otherwise splashThread is started. For
        // example, a denial with permissionRequests at 1 starts the thread, and a denial at 2
        // shows the dialog again.
        switch (requestCode) {
            case 224: {
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!hasPermissions(SplashScreen.this, this.permissions) && permissionRequests >= 2) {
                            showPermissionDialog();
                        } else {
                            splashThread.start();
                        }

                    } else {
                        if (!hasPermissions(SplashScreen.this, this.permissions) && permissionRequests >= 2) {
                            showPermissionDialog();
                        } else {
                            splashThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
