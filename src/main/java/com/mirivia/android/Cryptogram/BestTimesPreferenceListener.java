/*
 * Keeps a BestTimesActivity in step with the hide-genre setting. When that preference changes, the
 * new value is stored in the activity's hideGenre field and passed to its adapter, so genre
 * display follows it.
 */
package com.mirivia.android.Cryptogram;

import android.content.SharedPreferences;

class BestTimesPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final BestTimesActivity activity;

    BestTimesPreferenceListener(BestTimesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(activity.getString(R.string.pref_hide_genre_key))) {
            activity.hideGenre = prefs.getBoolean(key, false);
            activity.mAdapter.setGenreHidden(activity.hideGenre);
        }
    }
}
