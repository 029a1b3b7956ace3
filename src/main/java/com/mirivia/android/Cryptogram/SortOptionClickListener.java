/*
 * Re-sorts the best-times adapter when a sort radio button is clicked, using the fastest-time or
 * id comparator shared as a static on BestTimesActivity. Clicks from any other view id are
 * ignored.
 */
package com.mirivia.android.Cryptogram;

import android.view.View;

class SortOptionClickListener implements View.OnClickListener {
	
	final BestTimesActivity activity;
	
	SortOptionClickListener(BestTimesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
	    switch(view.getId()) {
        case R.id.radio_sort_by_fastest_time:
            activity.mAdapter.sortItems(BestTimesActivity.fastestTimeComparator);
            break;
        case R.id.radio_sort_by_id:
            activity.mAdapter.sortItems(BestTimesActivity.idComparator);
            break;
        default:
    	    break;
	    }
	}
}
