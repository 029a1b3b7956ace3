/*
 * Handles the inventory query result by looking for a pack purchase that the activity accepts and
 * consuming it, so connectionListener can credit it. Nothing happens when billingHelper is null,
 * and a failed query is only logged.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.android.AppUtils;
import com.mirivia.util.billing.BillingResult;
import com.mirivia.util.billing.Inventory;
import com.mirivia.util.billing.PurchaseCallback;
import com.mirivia.util.billing.PurchaseResult;

class InventoryQueryListener implements PurchaseCallback {

	final GameActivity activity;
	
	InventoryQueryListener(GameActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
    	if (activity.billingHelper != null) {
    		if (result.isFailure()) {
    			AppUtils.logError(activity, "GameActivity", "Failed to query inventory: " + result);
    		} else {
    			// SKUs are tried in a fixed order: hint packs 6, 24 and 54, then lifeline packs 1,
    			// 4 and 9. The else-chain stops at the first purchase that is present and accepted
    			// by handlePurchase, so at most one is consumed per query. Example: if both
    			// hint_pack_24 and lifeline_pack_4 are present and accepted, only hint_pack_24 is
    			// consumed here. A purchase that is present but rejected falls through to the next
    			// SKU.
    			PurchaseResult purchase;

                // Check for packs of hints
    			purchase = inventory.getPurchase("hint_pack_6");
    			if (purchase != null && activity.handlePurchase(purchase)) {
    				activity.billingHelper.consumeAsync(inventory.getPurchase("hint_pack_6"), activity.connectionListener);
    			} else {
    				purchase = inventory.getPurchase("hint_pack_24");
    				if (purchase != null && activity.handlePurchase(purchase)) {
    					activity.billingHelper.consumeAsync(inventory.getPurchase("hint_pack_24"), activity.connectionListener);
    				} else {
    					purchase = inventory.getPurchase("hint_pack_54");
    					if (purchase != null && activity.handlePurchase(purchase)) {
    						activity.billingHelper.consumeAsync(inventory.getPurchase("hint_pack_54"), activity.connectionListener);
    					}

                        // Check for packs of lifelines
    					else {
    						purchase = inventory.getPurchase("lifeline_pack_1");
    						if (purchase != null && activity.handlePurchase(purchase)) {
    							activity.billingHelper.consumeAsync(inventory.getPurchase("lifeline_pack_1"), activity.connectionListener);
    						} else {
    							purchase = inventory.getPurchase("lifeline_pack_4");
    							if (purchase != null && activity.handlePurchase(purchase)) {
    								activity.billingHelper.consumeAsync(inventory.getPurchase("lifeline_pack_4"), activity.connectionListener);
    							} else {
    								purchase = inventory.getPurchase("lifeline_pack_9");
    								if (purchase != null && activity.handlePurchase(purchase)) {
    									activity.billingHelper.consumeAsync(inventory.getPurchase("lifeline_pack_9"), activity.connectionListener);
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }
}
