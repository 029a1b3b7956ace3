/*
 * Host callbacks for using or buying a lifeline; each receives the dialog fragment.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.support.v4.app.DialogFragment;

public interface LifelineDialogListener
{
	void onUseLifeline(DialogFragment dialog);
	void onPurchaseLifeline(DialogFragment dialog);
}
