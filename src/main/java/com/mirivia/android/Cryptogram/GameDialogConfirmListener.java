/*
 * Resets the game board through the activity whenever a dialog button wired to this listener is
 * pressed.
 */
package com.mirivia.android.Cryptogram;

import android.content.DialogInterface;

class GameDialogConfirmListener implements DialogInterface.OnClickListener {

	final GameActivity activity;
	
	GameDialogConfirmListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetBoard();
	}
}
