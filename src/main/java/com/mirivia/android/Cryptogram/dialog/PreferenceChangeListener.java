/*
 * Updates NewGameDialog.genreHidden whenever the hide-genre preference changes and ignores every
 * other key; the key is read from the dialog, which resolves it in onAttach.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	final NewGameDialog dialog;

	PreferenceChangeListener(NewGameDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key.equals(dialog.hideGenreKey))
		{
			dialog.genreHidden = sharedPreferences.getBoolean(key, false);
		}
	}
}
