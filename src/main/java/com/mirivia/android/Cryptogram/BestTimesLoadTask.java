/*
 * Loads the solved quotes off the UI thread and fills the best-times screen. onPreExecute shows
 * the progress bar, doInBackground reads the quotes through QuoteDao, and onPostExecute hides the
 * bar and, only on success, enables the sort buttons, sets the title and adds the rows.
 */
package com.mirivia.android.Cryptogram;

import android.database.SQLException;
import android.os.AsyncTask;
import android.view.View;

import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.model.Quote;

import java.util.List;

class BestTimesLoadTask extends AsyncTask<Void, Void, Boolean> {

	final BestTimesActivity activity;
	/**
	 * Written by doInBackground and read in onPostExecute; it stays null when the query throws.
	 */
	private List<Quote> bestTimes;
	
	BestTimesLoadTask(BestTimesActivity activity) {
		this.activity = activity;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		
		activity.mProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Boolean doInBackground(Void... args) {
		boolean success = true;
		
		QuoteDao datasource = new QuoteDao(activity);
	    
		// A SQLException becomes a false result instead of a crash, and finally closes the DAO on
		// both paths.
		try {
	    	datasource.open();
	    	bestTimes = datasource.listSolvedQuotes(null);
	    } catch (SQLException e) {
	    	success = false;
	    } finally {
	    	datasource.close();
	    }
	    
		return success;
	}
	
	@Override   
    protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

		activity.mProgressBar.setVisibility(View.GONE);
		
		// On failure the bar is still hidden, but the buttons are not enabled and no rows are
		// added. Example title: 12 quotes gives "Best Times (12 solved)".
		if (success) {
			AppUtils.setButtonsEnabled(activity.sortButtons, true);
			
			activity.setTitle(String.format("Best Times (%d solved)", bestTimes.size()));
			activity.mAdapter.addAll(bestTimes);
			activity.mAdapter.notifyDataSetChanged();
		}
	}
}
