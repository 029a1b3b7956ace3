// Stand-in for the app store's billing library: an owned purchase (its sku and the developer
// payload given when it was bought).
package com.mirivia.util.billing;

public class PurchaseResult {

    private final String sku;
    private final String developerPayload;

    PurchaseResult(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
