/*
 * Host callbacks for using a hint or buying more; each receives the dialog fragment.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.support.v4.app.DialogFragment;

public interface HintDialogListener
{
	void onUseHint(DialogFragment dialog);
	void onBuyMoreHints(DialogFragment dialog);
}
