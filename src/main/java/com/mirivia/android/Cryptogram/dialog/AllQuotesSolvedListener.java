/*
 * Host callback that receives the quote id from the all-solved dialog.
 */
package com.mirivia.android.Cryptogram.dialog;

public interface AllQuotesSolvedListener
{
	void onQuoteRequested(long quoteId);
}
