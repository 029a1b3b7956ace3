/*
 * Once billing setup reports success, starts an asynchronous inventory query whose results go to
 * the activity's purchaseListener. It does nothing if setup failed or if billingHelper has been
 * set to null.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.util.billing.BillingResult;
import com.mirivia.util.billing.SetupCallback;

class BillingSetupListener implements SetupCallback {

	final GameActivity activity;
	
	BillingSetupListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(BillingResult result) {
		if (result.isSuccess() && activity.billingHelper != null) {
        	activity.billingHelper.queryInventoryAsync(activity.purchaseListener);
    	}
	}

}
