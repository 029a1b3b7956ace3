/*
 * Handles a finished purchase. Failures and purchases that handlePurchase rejects are logged and
 * dropped, and an accepted purchase is consumed so connectionListener can credit it.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.android.AppUtils;
import com.mirivia.util.billing.BillingResult;
import com.mirivia.util.billing.PurchaseResult;
import com.mirivia.util.billing.RestoreCallback;

class PurchaseFinishedListener implements RestoreCallback {
	
	final GameActivity activity;
	
	PurchaseFinishedListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(BillingResult result, PurchaseResult purchase) {
		if (activity.billingHelper != null) {
	    	if (result.isFailure()) {
	        	// Every failure returns without consuming; the response code only decides whether
	        	// the failure is logged.
	        	if (result.getResponse() != -1005) { // A response of -1005 is not logged
	        		AppUtils.logError(activity, "GameActivity", "Error purchasing: " + result);
	        	}
	        	return;
	        }
	        else if (!activity.handlePurchase(purchase)) {
	        	AppUtils.logError(activity, "GameActivity", "Error purchasing: Authenticity verification failed.");
	        	return;
	        }
	    	// Consumption is reached only after handlePurchase has accepted the purchase, and the
	    	// credit itself happens in the consume callback.
	    	activity.billingHelper.consumeAsync(purchase, activity.connectionListener);
		}
	}
}
