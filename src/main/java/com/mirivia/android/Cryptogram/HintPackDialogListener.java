/*
 * Maps a choice in the hint-pack dialog to a product SKU and starts an in-app purchase whose
 * result goes to the activity's restoreListener.
 */
package com.mirivia.android.Cryptogram;

import android.content.DialogInterface;

import com.mirivia.android.AppUtils;

class HintPackDialogListener implements DialogInterface.OnClickListener {

	final GameActivity activity;
	
	HintPackDialogListener(GameActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String sku = "";
        // Indexes 0, 1 and 2 pick the 6, 24 and 54 hint packs; any other index leaves sku empty.
        switch (which) {
    	case 0:
    		sku = "hint_pack_6";
    	    break;
    	case 1:
    		sku = "hint_pack_24";
    		break;
    	case 2:
    		sku = "hint_pack_54";
    		break;
        }

        // An empty SKU is logged, and no purchase flow starts.
        if (sku.equals("")) {
        	AppUtils.logError(activity, "GameActivity", "SKU is empty. Aborting purchase.");
        } else {
        	// If launchPurchaseFlow throws IllegalStateException, the user is told that billing is
        	// unavailable.
        	try {
	        	activity.billingHelper.launchPurchaseFlow(activity, sku, "inapp", 10001, activity.restoreListener, "");
        	}
        	catch (IllegalStateException e) {
				AppUtils.showMessage(activity, "Sorry, but it looks like in-app billing is not enabled on this device.");
			}
        }
    }

}
