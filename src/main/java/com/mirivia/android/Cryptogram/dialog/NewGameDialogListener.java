/*
 * Host callback that receives the quote picked through the new-game dialog.
 */
package com.mirivia.android.Cryptogram.dialog;

import com.mirivia.android.Cryptogram.model.Quote;

public interface NewGameDialogListener
{
	void onNewQuoteSelected(Quote quote);
}
