/*
 * On the saved-games screen, reacts only to the hide-genre preference, whose key comes from a
 * string resource. It stores the new value, defaulting to false, and passes it to the saved-games
 * adapter.
 */
package com.mirivia.android.Cryptogram;

import android.content.SharedPreferences;

class HideGenreListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final SelectSavedGameActivity activity;
	
	HideGenreListener(SelectSavedGameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(activity.getString(R.string.pref_hide_genre_key))) {
			activity.hideGenre = prefs.getBoolean(key, false);
			activity.savedGamesAdapter.setGenreHidden(activity.hideGenre);
		}
	}

}
