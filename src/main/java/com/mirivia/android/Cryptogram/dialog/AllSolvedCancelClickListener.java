/*
 * Cancel handler for the v7 all-solved dialog: it passes the id captured at construction to the
 * host's onQuoteRequested, through the listener field set in onAttach.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.content.DialogInterface;

class AllSolvedCancelClickListener implements DialogInterface.OnClickListener
{
	final AllQuotesSolvedDialog dialog;
	final long quoteId;

	AllSolvedCancelClickListener(AllQuotesSolvedDialog dialog, long quoteId)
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
