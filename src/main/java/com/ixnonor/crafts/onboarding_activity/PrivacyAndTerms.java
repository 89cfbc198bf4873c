/*
 * Picks the title and the body text by whether the intent carries a "privacy" extra.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import animedrawing.tutorial.stepbystep.R;

/**
 * Shows the privacy policy (extra "privacy") or the terms of use (extra "termsofuse").
 */
public class PrivacyAndTerms extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms);
        // Only the key's presence counts, not its value; without it the terms of use show,
        // whatever other extras exist.
        boolean privacy = getIntent().hasExtra("privacy");
        setTitle(privacy ? R.string.privacy_policy : R.string.terms_of_use);
        ((TextView) findViewById(R.id.policyText)).setText(privacy ? R.string.privacy_policy_text : R.string.terms_of_use_text);
    }
}
