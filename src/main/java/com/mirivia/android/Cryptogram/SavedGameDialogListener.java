/*
 * Deletes every saved game through the activity whenever a dialog button wired to this listener is
 * pressed.
 */
package com.mirivia.android.Cryptogram;

import android.content.DialogInterface;

class SavedGameDialogListener implements DialogInterface.OnClickListener {
	
	final SelectSavedGameActivity activity;
	
	SavedGameDialogListener(SelectSavedGameActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.deleteAll();
    }
}
