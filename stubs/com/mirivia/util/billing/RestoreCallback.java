// Stand-in for the app store's billing library: told when BillingHelper.launchPurchaseFlow
// finishes.
package com.mirivia.util.billing;

public interface RestoreCallback {
    void onPurchaseFinished(BillingResult result, PurchaseResult purchase);
}
