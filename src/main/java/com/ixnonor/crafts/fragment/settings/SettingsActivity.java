/*
 * Shows settings by placing a new SettingsFragment into the fragment_container_settings view of
 * the activity_settings layout.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import animedrawing.tutorial.stepbystep.R;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
// Display the fragment as the main content.
        SettingsFragment fragment = new SettingsFragment();
        // replace removes any fragment already in the container before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_settings, fragment).commit();
    }
}
