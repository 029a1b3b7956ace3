/*
 * Negative-button handler for the framework all-solved dialog; it behaves exactly like the v7
 * cancel handler and forwards the captured id to onQuoteRequested.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.content.DialogInterface;

class AllSolvedNegativeClickListener implements DialogInterface.OnClickListener
{
	final AllQuotesSolvedDialog dialog;
	final long quoteId;

	AllSolvedNegativeClickListener(AllQuotesSolvedDialog dialog, long quoteId)
	{
		this.dialog = dialog;
		this.quoteId = quoteId;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		dialog.listener.onQuoteRequested(quoteId);
	}
}
