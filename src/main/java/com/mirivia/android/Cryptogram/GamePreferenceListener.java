/*
 * Applies game setting changes live: font size, the same-letter allowance and genre hiding, each
 * matched against a GameActivity key constant. Any other key is ignored.
 */
package com.mirivia.android.Cryptogram;

import android.content.SharedPreferences;

class GamePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final GameActivity activity;
	
	GamePreferenceListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(GameActivity.fontSizeKey)) {
			// applyFontSize reports whether the size actually changed, so the puzzle view only
			// gets the new size on a real change.
			boolean changed = activity.applyFontSize(prefs);
			if (changed) {
				activity.puzzleView.setFontSize(activity.fontSize);
			}
		} else if (key.equals(GameActivity.allowSameLetterKey)) {
			// A missing key defaults to allowing the same letter.
			activity.allowSameLetter = prefs.getBoolean(GameActivity.allowSameLetterKey, true);
		} else if (key.equals(GameActivity.hideGenreKey)) {
			// hideGenre defaults to false, and the title is shown again at once so the change is
			// visible without reloading the quote.
			activity.hideGenre = prefs.getBoolean(GameActivity.hideGenreKey, false);
			activity.showQuoteTitle(activity.currentQuote, activity.titleView, activity.hideGenre);
		}
	}
}
