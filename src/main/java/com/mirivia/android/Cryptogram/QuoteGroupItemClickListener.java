/*
 * Routes a tap in the group list by checking which of the activity's three adapters is attached. A
 * genre or author summary opens QuoteDetailSelectionActivity with a genreID or authorID extra. An
 * ungrouped quote opens GameActivity with a quoteID extra.
 */
package com.mirivia.android.Cryptogram;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.Cryptogram.stats.AggregateSummary;
import com.mirivia.android.Cryptogram.model.Quote;

/**
 * This class is invoked when the user clicks on an individual item in the scrollable
 * list of groups (genre or author) or of ungrouped puzzles. A group opens its list of
 * puzzles; an ungrouped puzzle opens the game directly.
 */
class QuoteGroupItemClickListener implements AdapterView.OnItemClickListener {

    final QuoteGroupSelectionActivity activity;

    QuoteGroupItemClickListener(QuoteGroupSelectionActivity activity) {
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
        Intent intent = null;
        // Identity comparison against the activity's adapter fields. The list holds one of them at
        // a time, so at most one branch matches.
        if (parent.getAdapter() == activity.genreAdapter) {

            AggregateSummary summary = (AggregateSummary) activity.genreAdapter.getItem(position);
            intent = new Intent(activity, QuoteDetailSelectionActivity.class);
            // QuoteDetailSelectionActivity reads this key and lists that genre's quotes.
            intent.putExtra("genreID", summary.getId());

        } else if (parent.getAdapter() == activity.authorAdapter) {

            AggregateSummary summary = (AggregateSummary) activity.authorAdapter
                    .getItem(position);
            intent = new Intent(activity, QuoteDetailSelectionActivity.class);
            intent.putExtra("authorID", summary.getId());

        } else if (parent.getAdapter() == activity.ungroupedAdapter) {

            Quote quote = (Quote) activity.ungroupedAdapter.getItem(position);
            intent = new Intent(activity, GameActivity.class);
            intent.putExtra("quoteID", quote.getId());
            // Clears any activities above an existing GameActivity instead of stacking another
            // game.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        // Startup selected activity
        if (intent != null) {
            // When the attached adapter is none of the three, intent stays null and nothing
            // starts.
            activity.startActivity(intent);
        }
    }

}
