/*
 * Positive-button handler for the framework all-solved dialog; it starts MorePuzzlesActivity
 * exactly as the v7 handler does.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirivia.android.Cryptogram.MorePuzzlesActivity;

class GetMorePuzzlesDialogListener implements DialogInterface.OnClickListener
{
	final AllQuotesSolvedDialog dialog;

	GetMorePuzzlesDialogListener(AllQuotesSolvedDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		Intent intent = new Intent(dialog.getActivity(), MorePuzzlesActivity.class);
		// The host is looked up again at click time, so the fragment must still be attached.
		dialog.getActivity().startActivity(intent);
	}
}
