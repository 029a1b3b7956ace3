/*
 * Preference screen for older platforms that inflates the same preferences resource as the
 * fragment-based screen, so the settings are defined in one XML file.
 */
package com.mirivia.android.Cryptogram.compat;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mirivia.android.Cryptogram.R;

/**
 * The same preferences as SettingsActivity, for platforms older than API 11, which have no
 * preference fragments.
 */
public class CompatSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
