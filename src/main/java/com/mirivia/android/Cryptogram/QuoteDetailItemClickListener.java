/*
 * Opens the game for a tapped quote. The clicked row's Quote is read from the adapter, and its id
 * is passed to GameActivity as the quoteID extra.
 */
package com.mirivia.android.Cryptogram;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.Cryptogram.model.Quote;

/**
 * This class is invoked when the user clicks on an individual item in the scrollable
 * list shown for a puzzle family (genre or author). When this happens, the game
 * activity is started for the selected puzzle.
 */
class QuoteDetailItemClickListener implements AdapterView.OnItemClickListener {

    final QuoteDetailSelectionActivity activity;

    QuoteDetailItemClickListener(QuoteDetailSelectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when an item in the list is clicked.
     * @param parent the AdapterView where the item has been selected
     * @param view the View within the AdapterView that was clicked
     * @param position position of the view in the adapter
     * @param id the row id of the item that is selected
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GameActivity.class);
        // The item comes from the parent's adapter at the clicked position, so that adapter must
        // hold Quote objects or the cast fails.
        Quote quote = (Quote)parent.getItemAtPosition(position);
        long quoteId = quote.getId();
        intent.putExtra("quoteID", quoteId);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a GameActivity is already in the task, the activities
        // above it are finished. Repeated picks therefore do not pile games on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
