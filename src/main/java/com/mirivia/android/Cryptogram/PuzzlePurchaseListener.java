/*
 * After a puzzle-pack purchase finishes, checks the result and the purchase, marks the matching
 * pack owned in the grid, and starts PuzzleInstallTask for that SKU. Nothing runs if billingHelper
 * is null.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.adapter.PuzzlePackAdapter;
import com.mirivia.android.Cryptogram.model.OwnedProduct;
import com.mirivia.util.billing.BillingResult;
import com.mirivia.util.billing.PurchaseResult;
import com.mirivia.util.billing.RestoreCallback;

import java.util.HashSet;
import java.util.Set;

class PuzzlePurchaseListener implements RestoreCallback {
	
	final MorePuzzlesActivity activity;
	
	PuzzlePurchaseListener(MorePuzzlesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(BillingResult result, PurchaseResult purchase) {
		if (activity.billingHelper != null) {
	        // Any failure returns, and the response code only decides whether it is logged. A
	        // purchase that verifyPurchase rejects is logged and is neither marked owned nor
	        // installed.
	        if (result.isFailure()) {
	        	if (result.getResponse() != -1005) { // A response of -1005 is not logged
	        		AppUtils.logError(activity, "MorePuzzlesActivity", "Error purchasing: " + result);
	        	}
	        	return;
	        } else if (!activity.verifyPurchase(purchase)) {
	        	AppUtils.logError(activity, "MorePuzzlesActivity", "Error purchasing: Authenticity verification failed.");
	        	return;
	        }

	        // The purchase is valid so we'll install the puzzle pack
	        PuzzlePackAdapter adapter = (PuzzlePackAdapter) activity.packGrid.getAdapter();
	        OwnedProduct pp = adapter.findBySku(purchase.getSku());
	        // The grid is updated before the install starts, so the pack already shows as owned
	        // while the install task runs.
	        pp.setOwned(true);
            adapter.notifyDataSetChanged();
	        
            // The install task takes a set of SKUs; here the set holds only the one just
            // purchased.
            Set<String> toInstall = new HashSet<String>();
            toInstall.add(purchase.getSku());
            PuzzleInstallTask task = new PuzzleInstallTask(activity);
	        task.execute(toInstall);
        }
	}
}
