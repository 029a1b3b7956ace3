/*
 * Loads genre and author statistics plus the full puzzle list in one DAO session off the UI
 * thread, then fills the browse screen's three adapters. onPreExecute shows the progress bar and
 * doInBackground runs the queries. onPostExecute hides the bar and, only on success, enables the
 * radio buttons, sets the title and refreshes the list.
 */
package com.mirivia.android.Cryptogram;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.BaseAdapter;

import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.android.Cryptogram.stats.AggregateSummary;

import java.util.List;

class GroupLoadTask extends AsyncTask<Void, Void, Boolean> {

	final QuoteGroupSelectionActivity activity;
	/**
	 * Written in doInBackground and read in onPostExecute; a query that throws leaves it and any
	 * later fields null.
	 */
	private List<AggregateSummary> genreStats;
	private List<AggregateSummary> authorStats;
	private List<Quote> puzzles;
	
	GroupLoadTask(QuoteGroupSelectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		
		activity.progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Boolean doInBackground(Void... args) {
			
		QuoteDao datasource = new QuoteDao(activity);
	    
		// Returning false from the catch still runs finally, so the DAO is closed on both paths.
		try {
	    	datasource.open();

	    	genreStats = datasource.listGenreStats();
	    	authorStats = datasource.listAuthorStats();
	    	puzzles = datasource.listAllQuotes();
	    } catch (android.database.SQLException e) {
	    	return false;
	    } finally {
	    	datasource.close();
	    }
	    
		return true;
	}
	
	@Override   
    protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

		activity.progressBar.setVisibility(View.GONE);
		
		if (success) {
			AppUtils.setButtonsEnabled(activity.radioButtons, true);
			
			// The genre and author adapters are cleared first so a repeat run does not duplicate
			// their entries.
			activity.genreAdapter.clear();
			activity.authorAdapter.clear();
			
			// ArrayAdapter.addAll exists only from Honeycomb (API 11) on, so older versions add
			// the items one at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				activity.genreAdapter.addAll(genreStats);
				activity.authorAdapter.addAll(authorStats);
			} else {
				for(AggregateSummary qs : genreStats) {
					activity.genreAdapter.add(qs);
				}
				for(AggregateSummary qs : authorStats) {
					activity.authorAdapter.add(qs);
				}
			}
			
			activity.ungroupedAdapter.addAll(puzzles);
			
			// Example: 240 puzzles gives the title "Browse Games (240 puzzles)".
			int numGames = puzzles.size();
			activity.setTitle(String.format("Browse Games (%d puzzles)", numGames));

			((BaseAdapter)activity.groupList.getAdapter()).notifyDataSetChanged();
		}
	}
}
