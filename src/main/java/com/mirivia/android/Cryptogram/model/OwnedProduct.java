/*
 * Pairs a billing SkuDetails with an owned flag; the product is fixed at construction, while the
 * flag can be changed later through setOwned.
 */
package com.mirivia.android.Cryptogram.model;

import com.mirivia.util.billing.SkuDetails;

public class OwnedProduct {
    private SkuDetails product;
    private boolean owned;

    public OwnedProduct( SkuDetails product, boolean owned ) {
        this.product = product;
        this.owned = owned;
    }

    public SkuDetails getProduct() {
        return this.product;
    }

    public void setOwned( boolean owned ) {
        this.owned = owned;
    }

    public boolean getOwned() {
        return this.owned;
    }
}
