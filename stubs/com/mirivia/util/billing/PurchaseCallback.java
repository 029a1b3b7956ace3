// Stand-in for the app store's billing library: told when BillingHelper.queryInventoryAsync
// finishes.
package com.mirivia.util.billing;

public interface PurchaseCallback {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
