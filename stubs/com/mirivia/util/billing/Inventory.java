// Stand-in for the app store's billing library: the answer to an inventory query, the catalogue
// details of the asked skus and the purchases owned.
package com.mirivia.util.billing;

import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> details;
    private final Map<String, PurchaseResult> purchases;

    Inventory(Map<String, SkuDetails> details, Map<String, PurchaseResult> purchases) {
        this.details = details;
        this.purchases = purchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public PurchaseResult getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
