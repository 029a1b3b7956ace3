/*
 * Fragment that loads the preferences resource after the base onCreate; the framework stores each
 * change in the default shared preferences.
 */
package com.mirivia.android.Cryptogram.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mirivia.android.Cryptogram.R;

/**
 * Shows the game's preferences; SettingsActivity hosts it on API 11 and later.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
