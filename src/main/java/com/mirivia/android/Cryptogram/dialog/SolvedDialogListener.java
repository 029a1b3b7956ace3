/*
 * Host callback run when the player closes the solved-quote dialog.
 */
package com.mirivia.android.Cryptogram.dialog;

public interface SolvedDialogListener
{
	void onSolvedDialogClosed();
}
