/*
 * Shows the preference screen through SettingsFragment and records a screen view on each resume.
 * Before that, the defaults from the preferences XML are written; with readAgain false, they are
 * applied only if defaults have never been set.
 */
package com.mirivia.android.Cryptogram;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirivia.android.Cryptogram.settings.SettingsFragment;

/**
 * Handles editing settings.
 */
public class SettingsActivity extends Activity {

    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stash away an analytics tracker
        tracker = ((CryptogramApplication)getApplication()).getTracker();

        // Initialize the SharedPreferences
        PreferenceManager.setDefaultValues(SettingsActivity.this, R.xml.preferences, false);

        // Display the preference fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The fragment replaces the window's content view, so no layout is set. On platforms
            // before Honeycomb no fragment is added.
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new SettingsFragment()).commit();
        }

    }

    /**
     * Called when the activity is resumed. Here we record some stats to Google Analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Preferences");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
