/*
 * Builds a language picker from the JSON stored in preferences under appLanguages. Each code in
 * its "languages" array becomes a row labelled with that language's name in its own language.
 * Tapping a row saves the code as languageset in both the app's named preferences and the default
 * preferences, then starts the app again from SplashScreen.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ixnonor.crafts.activity.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import animedrawing.tutorial.stepbystep.R;

/**
 * Lists the names of the languages in prefs appLanguages ({"languages":[..]}). A pick is stored as
 * languageset and the app restarts at SplashScreen.
 */
public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A missing preference reads as "", which JSONObject rejects; the exception is caught and
        // the list simply stays empty.
        try {
            JSONArray languages = new JSONObject(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                    .getString("appLanguages", "")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                Locale locale = new Locale(languages.getString(i));
                codes.add(languages.getString(i));
                // codes and names grow together, so row position i maps back to codes.get(i); for
                // example, "de" is shown as "Deutsch".
                names.add(locale.getDisplayLanguage(locale));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView list = findViewById(R.id.languageList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", codes.get(position)).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("languageset", codes.get(position)).apply();
            Intent restart = new Intent(this, SplashScreen.class);
            // NEW_TASK with CLEAR_TASK clears the current task, so SplashScreen starts alone in a
            // fresh one.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restart);
            finish();
        });
    }
}
