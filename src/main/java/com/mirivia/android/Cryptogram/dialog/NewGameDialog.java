/*
 * Shows a list of ways to start a new game, and NewGameClickListener acts on the chosen index.
 * When there is no current quote (id 0), a shorter item array is shown, so the same index maps to
 * a different action. onCreateDialog registers a shared-preference listener that keeps genreHidden
 * in step with the hide-genre setting, and onDestroy unregisters it. onAttach must run first,
 * since it resolves hideGenreKey and checks that the host implements NewGameDialogListener.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.mirivia.android.Cryptogram.R;

import java.util.Arrays;
import java.util.List;

public class NewGameDialog extends DialogFragment
{
	/**
	 * Resolved from resources in onAttach; PreferenceChangeListener compares each changed key
	 * against it.
	 */
	String hideGenreKey;
	/**
	 * Package-private so NewGameClickListener can refuse the same-genre option while genres are
	 * hidden.
	 */
	boolean genreHidden;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;



	/**
	 * Registers before reading the stored value, so genreHidden starts current and is then kept
	 * updated.
	 */
	private void registerPreferenceListener()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		preferenceListener = new PreferenceChangeListener(this);
		prefs.registerOnSharedPreferenceChangeListener(preferenceListener);

		genreHidden = prefs.getBoolean(hideGenreKey, false);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host is not stored here; NewGameClickListener casts getActivity() when it needs the
		// callback.
		if (!(activity instanceof NewGameDialogListener))
			throw new ClassCastException("Calling activity must implement NewGameDialogListener");

		hideGenreKey = getString(R.string.pref_hide_genre_key);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();

		final long currentQuoteID;

		if (bundle != null)
			currentQuoteID = bundle.getLong("currentQuoteID");
		else
			currentQuoteID = 0L;

		// Missing arguments leave the author and genre ids at 0.
		final long authorID = (bundle != null) ? bundle.getLong("authorID") : 0L;
		final long genreID = (bundle != null) ? bundle.getLong("genreID") : 0L;
		// For example, currentQuoteID 0 picks new_game_types_no_next, where index 1 opens
		// QuoteGroupSelectionActivity; otherwise new_game_types, where that is index 4.
		final int arrayResId = (currentQuoteID == 0) ? R.array.new_game_types_no_next : R.array.new_game_types;

		// Runs before the click listener exists, so genreHidden is set before any item can be
		// chosen.
		registerPreferenceListener();

		NewGameClickListener clickListener = new NewGameClickListener(this, currentQuoteID, authorID, genreID);

		List<String> items = Arrays.asList(getResources().getStringArray(arrayResId));

		Dialog dialog;

		if (getActivity() instanceof AppCompatActivity)
		{
			android.support.v7.app.AlertDialog.Builder builder;

			AppCompatActivity activity = (AppCompatActivity)getActivity();
			ActionBar supportActionBar = activity.getSupportActionBar();

			// When supportActionBar is null, getContext() is used as the builder context instead.
			if (supportActionBar != null)
			{
				// The action bar's themed context gives the dialog the action bar's styling.
				Context supportActionBarContext = supportActionBar.getThemedContext();
				builder = new android.support.v7.app.AlertDialog.Builder(supportActionBarContext);
			}
			else
			{
				builder = new android.support.v7.app.AlertDialog.Builder(getContext());
			}

			builder
				.setTitle(R.string.new_game_dlg_title)
				.setItems(arrayResId, clickListener);

			dialog = builder.create();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder
				.setTitle(R.string.new_game_dlg_title)
				.setItems(arrayResId, clickListener);

			dialog = builder.create();
		}

		return dialog;
	}

	@Override
	public void onDestroy()
	{
		// Null if onCreateDialog never ran, so there is nothing to unregister.
		if (preferenceListener != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		}

		super.onDestroy();
	}
}
