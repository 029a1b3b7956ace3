/*
 * Close handler for the solved dialog; it casts the host, checked in SolvedDialog.onAttach, and
 * calls onSolvedDialogClosed.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.content.DialogInterface;

class SolvedDialogClickListener implements DialogInterface.OnClickListener
{
	final SolvedDialog dialog;

	SolvedDialogClickListener(SolvedDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		SolvedDialogListener listener = (SolvedDialogListener)dialog.getActivity();
		listener.onSolvedDialogClosed();
	}
}
