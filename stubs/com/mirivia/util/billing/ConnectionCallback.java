// Stand-in for the app store's billing library: told when BillingHelper.consumeAsync finishes.
package com.mirivia.util.billing;

public interface ConnectionCallback {
    void onConsumeFinished(PurchaseResult purchase, BillingResult result);
}
