/*
 * Alert telling the player that every quote is solved. Its positive button opens
 * MorePuzzlesActivity, and its cancel button passes a quote id back to the host activity through
 * AllQuotesSolvedListener. onAttach must run before any click, because the click handlers reach
 * the host through the listener field it sets.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.mirivia.android.Cryptogram.R;

public class AllQuotesSolvedDialog extends DialogFragment
{
	/**
	 * Package-private so the click handler classes can call the host; null until onAttach assigns
	 * it.
	 */
	AllQuotesSolvedListener listener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try {
			listener = (AllQuotesSolvedListener)activity;
		}
		catch (ClassCastException e) {
			// Rethrown with a message naming the required interface, so a wrong host fails when
			// attached rather than on the first click.
			throw new ClassCastException(activity.toString() + " must implement AllQuotesSolvedListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();

		final long quoteID;

		// With no arguments the id falls back to 0, which is forwarded to onQuoteRequested
		// unchanged.
		if (bundle != null)
			quoteID = bundle.getLong("quoteID");
		else
			quoteID = 0;

		Dialog dialog;

		// Support-library hosts get the v7 builder and others the framework one; each branch's
		// listener pair behaves identically.
		if (getActivity() instanceof AppCompatActivity)
		{
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
			builder
				.setTitle(R.string.all_solved_dlg_title)
				.setMessage(R.string.all_solved_dlg_msg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.get_more, new GetMorePuzzlesClickListener(this))
				.setNegativeButton(android.R.string.cancel, new AllSolvedCancelClickListener(this, quoteID));

			dialog = builder.create();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder
				.setTitle(R.string.all_solved_dlg_title)
				.setMessage(R.string.all_solved_dlg_msg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.get_more, new GetMorePuzzlesDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new AllSolvedNegativeClickListener(this, quoteID));

			dialog = builder.create();
		}

		return dialog;
	}
}
