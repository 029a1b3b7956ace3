// Stand-in for the app store's billing library: told when BillingHelper.startSetup finishes.
package com.mirivia.util.billing;

public interface SetupCallback {
    void onSetupFinished(BillingResult result);
}
