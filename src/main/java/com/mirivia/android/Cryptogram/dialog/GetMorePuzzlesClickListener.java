/*
 * Positive-button handler for the v7 all-solved dialog, which starts MorePuzzlesActivity from the
 * dialog's host activity.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirivia.android.Cryptogram.MorePuzzlesActivity;

class GetMorePuzzlesClickListener implements DialogInterface.OnClickListener
{
	final AllQuotesSolvedDialog dialog;

	GetMorePuzzlesClickListener(AllQuotesSolvedDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		Intent intent = new Intent(dialog.getActivity(), MorePuzzlesActivity.class);
		// getActivity() is read at click time, so the fragment must still be attached when the
		// button is pressed.
		dialog.getActivity().startActivity(intent);
	}
}
