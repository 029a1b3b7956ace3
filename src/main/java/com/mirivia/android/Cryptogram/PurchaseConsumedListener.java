/*
 * Credits a consumed pack. Once billing reports that the consumption succeeded, it adds the pack's
 * count to hintsLeft or lifelinesLeft according to the SKU, saves the counts and shows a thank-you
 * message with both totals. Failures return silently, and nothing runs if billingHelper is null.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.android.AppUtils;
import com.mirivia.util.billing.BillingResult;
import com.mirivia.util.billing.ConnectionCallback;
import com.mirivia.util.billing.PurchaseResult;

class PurchaseConsumedListener implements ConnectionCallback {

	final GameActivity activity;
	
	PurchaseConsumedListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConsumeFinished(PurchaseResult purchase, BillingResult result) {
        if (activity.billingHelper != null) {

            if (!result.isSuccess()) {
                return;
            }
            else {
            	// A SKU that matches no case adds nothing, but it still reaches the save and the
            	// message.
            	switch (purchase.getSku()) {
                // Bought a pack of 6 hints
                case "hint_pack_6":
                    activity.hintsLeft += 6;
                    break;
                // Bought a pack of 24 hints
                case "hint_pack_24":
                    activity.hintsLeft += 24;
                    break;
                // Bought a pack of 54 hints
                case "hint_pack_54":
                    activity.hintsLeft += 54;
                    break;
                // Bought a pack of 1 lifelines
                case "lifeline_pack_1":
                    activity.lifelinesLeft += 1;
                    break;
                // Bought a pack of 4 lifelines
                case "lifeline_pack_4":
                    activity.lifelinesLeft += 4;
                    break;
                // Bought a pack of 9 lifelines
                case "lifeline_pack_9":
                    activity.lifelinesLeft += 9;
                    break;
                default:
                    break;
            	}
            	activity.saveHintsState();
                // The singular is used only for exactly one: hintsLeft 1 gives "1 hint", while 0
                // or 7 give "0 hints" or "7 hints". Lifelines follow the same rule.
                String pluralHints = "hints";
                if (activity.hintsLeft == 1) pluralHints = "hint";
                String pluralLifelines = "lifelines";
                if (activity.lifelinesLeft == 1) pluralLifelines = "lifeline";
                // Example: buying hint_pack_6 while holding 2 hints and 0 lifelines produces a
                // message saying the player owns 8 hints and 0 lifelines.
                AppUtils.showMessage(activity, String.format("Thank you for your purchase!\nYou now own %d %s.\n You now own %d %s.",
                        activity.hintsLeft, pluralHints, activity.lifelinesLeft, pluralLifelines));
            } 
        }
    }
}
