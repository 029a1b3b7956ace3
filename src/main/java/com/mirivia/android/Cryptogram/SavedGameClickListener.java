/*
 * Resumes a tapped saved game by starting GameActivity with the quote id, clock time, cipher,
 * letter mapping and revealed letters as extras.
 */
package com.mirivia.android.Cryptogram;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.Cryptogram.model.PuzzleState;

class SavedGameClickListener implements AdapterView.OnItemClickListener  {

	final SelectSavedGameActivity activity;
	
	SavedGameClickListener(SelectSavedGameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes activity.savedGames directly, so that list must stay in the same
		// order as the list view's rows.
		PuzzleState gameState = activity.savedGames.get(position);
		
		Intent intent = new Intent(activity, GameActivity.class);
		intent.putExtra("quoteID", gameState.getQuote().getId()); 
		intent.putExtra("timeCount", gameState.getClockTime());
		intent.putExtra("cipher", gameState.getCipherChars());
		intent.putExtra("letterSelectionMap", gameState.getMapping());
		intent.putExtra("hintedCharSet", gameState.getRevealed());
		// CLEAR_TOP makes Android drop any activities above an existing GameActivity in the task
		// instead of stacking another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
