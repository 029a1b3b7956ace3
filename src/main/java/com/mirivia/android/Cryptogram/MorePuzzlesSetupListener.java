package com.mirivia.android.Cryptogram;

import com.mirivia.util.billing.BillingResult;
import com.mirivia.util.billing.SetupCallback;

/**
 * The pack list is loaded only after billing setup succeeds and billingHelper is still set. Otherwise
 * nothing happens.
 */
class MorePuzzlesSetupListener implements SetupCallback {

	final MorePuzzlesActivity activity;
	
	MorePuzzlesSetupListener(MorePuzzlesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(BillingResult result) {
		if (result.isSuccess() && activity.billingHelper != null) {
    		PuzzleListTask task = new PuzzleListTask(activity);
	        task.execute();
    	}
	}

}
