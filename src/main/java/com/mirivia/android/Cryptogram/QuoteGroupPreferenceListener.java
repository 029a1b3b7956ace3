/*
 * Handles hide-genre changes for QuoteGroupSelectionActivity by storing the value in the
 * activity's hideGenre field and passing it to the ungrouped puzzle adapter. Other keys are
 * ignored.
 */
package com.mirivia.android.Cryptogram;

import android.content.SharedPreferences;

/**
 * Listens for preference changes in the QuoteGroupSelectionActivity. When the changes
 * occur, the shared preference is loaded into memory and passed on to the
 * ungrouped adapter of the activity.
 */
class QuoteGroupPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final QuoteGroupSelectionActivity activity;

    QuoteGroupPreferenceListener(QuoteGroupSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // Respond only to the "hide genre" preference key
        if (key.equals(activity.getString(R.string.pref_hide_genre_key))) {

            // Update the in-memory preference
            activity.hideGenre = prefs.getBoolean(key, false);

            // Pass the new setting on to the ungrouped adapter
            if (activity.ungroupedAdapter != null) {
                // Only the ungrouped adapter gets the flag here. Moving the radio selection away
                // from genre happens when the activity runs switchOffGenreIfHidden, as it does in
                // onResume.
                activity.ungroupedAdapter.setGenreHidden(activity.hideGenre);
            }

        }
    }
}
