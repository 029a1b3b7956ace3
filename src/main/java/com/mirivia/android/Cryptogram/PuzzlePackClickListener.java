/*
 * Starts a purchase for a tapped puzzle pack in the grid and sends the result to installListener.
 * A pack already marked owned ignores the tap.
 */
package com.mirivia.android.Cryptogram;

import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.model.OwnedProduct;
import com.mirivia.util.billing.SkuDetails;

class PuzzlePackClickListener implements AdapterView.OnItemClickListener {

	final MorePuzzlesActivity activity;
	
	PuzzlePackClickListener(MorePuzzlesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from packGrid rather than from parent, so this listener relies on being
		// attached to that grid.
		OwnedProduct pp = (OwnedProduct)activity.packGrid.getItemAtPosition(position);
		
		if (!pp.getOwned()) {
			SkuDetails product = pp.getProduct();
			// If launchPurchaseFlow throws IllegalStateException, the user is told that billing is
			// unavailable.
			try {
		       	activity.billingHelper.launchPurchaseFlow(activity, product.getSku(), 10001, activity.installListener);
	        }
	        catch (IllegalStateException e) {
				AppUtils.showMessage(activity, "Sorry, but it looks like in-app billing is not enabled on this device.");
			}
		}
	}

}
