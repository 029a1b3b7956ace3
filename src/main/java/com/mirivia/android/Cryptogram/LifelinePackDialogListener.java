/*
 * Maps a choice in the lifeline dialog to a lifeline-pack SKU and starts an in-app purchase
 * reported to restoreListener. The fourth choice shows an ad instead.
 */
package com.mirivia.android.Cryptogram;

import android.content.DialogInterface;

import com.mirivia.android.AppUtils;

class LifelinePackDialogListener implements DialogInterface.OnClickListener {

	final GameActivity activity;
	
	LifelinePackDialogListener(GameActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String sku = "";
        // Indexes 0, 1 and 2 pick the 1, 4 and 9 lifeline packs. Index 3 shows an ad and returns
        // before the SKU check, so it is never logged as an empty SKU.
        switch (which) {
    	case 0:
    		sku = "lifeline_pack_1";
    	    break;
    	case 1:
    		sku = "lifeline_pack_4";
    		break;
    	case 2:
    		sku = "lifeline_pack_9";
    		break;
    	case 3:
    		activity.showAd();
    		return;
        }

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
