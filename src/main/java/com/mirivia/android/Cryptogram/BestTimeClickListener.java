/*
 * Opens GameActivity for the quote tapped in the best-times list, passing that quote's id under
 * the "quoteID" extra.
 */
package com.mirivia.android.Cryptogram;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.Cryptogram.model.Quote;

class BestTimeClickListener implements AdapterView.OnItemClickListener {

	final BestTimesActivity activity;
	
	BestTimeClickListener(BestTimesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 
		// The clicked item is read from the parent's adapter and cast to Quote, so that adapter
		// must hold Quote objects.
		Intent intent = new Intent(activity, GameActivity.class);
		intent.putExtra("quoteID", ((Quote)parent.getItemAtPosition(position)).getId()); 
		// CLEAR_TOP makes Android drop any activities above an existing GameActivity in the task
		// instead of stacking another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
