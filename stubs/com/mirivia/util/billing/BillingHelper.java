// Stand-in for the app store's billing library: a local store that answers unpaid. Setup always
// succeeds; the catalogue is fixed; nothing is owned unless a test records it with
// recordPurchaseForTest; every purchase flow ends with a NOT_PAID failure and records nothing.
// Callbacks arrive on the main thread. Nothing is sent anywhere.
package com.mirivia.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    private static final String TAG = "BillingHelper";

    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    /** Owned purchases by sku; guarded by itself. */
    private static final Map<String, PurchaseResult> OWNED = new HashMap<>();

    static {
        addToCatalogue("hint_pack_6", "6 Hints (Cryptogram)", "A pack of 6 hints.", "$0.99");
        addToCatalogue("hint_pack_24", "24 Hints (Cryptogram)", "A pack of 24 hints.", "$2.99");
        addToCatalogue("hint_pack_54", "54 Hints (Cryptogram)", "A pack of 54 hints.", "$4.99");
        addToCatalogue("lifeline_pack_1", "1 Lifeline (Cryptogram)", "A single lifeline.", "$0.99");
        addToCatalogue("lifeline_pack_4", "4 Lifelines (Cryptogram)", "A pack of 4 lifelines.", "$2.99");
        addToCatalogue("lifeline_pack_9", "9 Lifelines (Cryptogram)", "A pack of 9 lifelines.", "$4.99");
        addToCatalogue("puzzle_pack_1", "Famous Firsts (Cryptogram)",
                "Quotes from people who did it first.", "$1.99");
        addToCatalogue("puzzle_pack_2", "Words of Wisdom (Cryptogram)",
                "Sayings worth remembering.", "$1.99");
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean setupDone;
    private volatile boolean disposed;
    private boolean debugLogging;

    /**
     * The key is not used by this stand-in.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    private static void addToCatalogue(String sku, String title, String description, String price) {
        CATALOGUE.put(sku, new SkuDetails(sku, title, description, price));
    }

    /**
     * For tests only: records an owned purchase of the sku, with the empty developer payload
     * that the app's purchase flows pass. Nothing else records a purchase.
     */
    public static void recordPurchaseForTest(String sku) {
        synchronized (OWNED) {
            OWNED.put(sku, new PurchaseResult(sku, ""));
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    private void checkReady(String operation) {
        if (disposed || !setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform " + operation);
        }
    }

    public void startSetup(final SetupCallback callback) {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                logDebug("Setup finished.");
                callback.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    /**
     * Returns the catalogue details of the given skus (those the catalogue knows, when
     * querySkuDetails is true) and the purchases owned. May be called off the main thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
            throws InventoryException {
        checkReady("queryInventory");
        // Never throws InventoryException, though it declares it; the library throws it when a
        // query fails, so a caller's failure path can't be reached here.
        return buildInventory(querySkuDetails ? moreSkus : null);
    }

    private Inventory buildInventory(List<String> skus) {
        Map<String, SkuDetails> details = new HashMap<>();
        if (skus != null) {
            for (String sku : skus) {
                SkuDetails d = CATALOGUE.get(sku);
                if (d != null) {
                    details.put(sku, d);
                }
            }
        }
        Map<String, PurchaseResult> purchases;
        synchronized (OWNED) {
            purchases = new HashMap<>(OWNED);
        }
        logDebug("Inventory: " + details.keySet() + ", owned " + purchases.keySet());
        return new Inventory(details, purchases);
    }

    /**
     * Answers with the purchases owned, on the main thread.
     */
    public void queryInventoryAsync(final PurchaseCallback callback) {
        checkReady("queryInventoryAsync");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onQueryInventoryFinished(new BillingResult(BillingResult.OK,
                        "Inventory refresh successful."), buildInventory(null));
            }
        });
    }

    /**
     * Starts a purchase of the sku as an in-app item.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            RestoreCallback callback) {
        launchPurchaseFlow(activity, sku, "inapp", requestCode, callback, "");
    }

    /**
     * Every purchase ends unpaid: the callback gets a NOT_PAID failure and no purchase, and
     * nothing is recorded.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, String itemType,
            int requestCode, final RestoreCallback callback, String developerPayload) {
        // The activity, request code and developer payload go unused, and the item type only
        // reaches the log, where the library starts its purchase screen with them; so no purchase
        // ever reaches the caller.
        checkReady("launchPurchaseFlow");
        Log.i(TAG, "Purchase of " + sku + " (" + itemType + ") not paid.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPurchaseFinished(new BillingResult(BillingResult.NOT_PAID,
                        "Purchase of " + sku + " not paid."), null);
            }
        });
    }

    /**
     * No activity is ever started by this stand-in, so no result is handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Consumes an owned purchase (it is no longer owned); a purchase not owned fails.
     */
    public void consumeAsync(final PurchaseResult purchase, final ConnectionCallback callback) {
        checkReady("consumeAsync");
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean removed;
                synchronized (OWNED) {
                    // Ownership lives in the static OWNED map, shared by every helper in the
                    // process rather than kept by the store; a consumed sku stays unowned until
                    // recordPurchaseForTest adds it again.
                    removed = OWNED.remove(purchase.getSku()) != null;
                }
                BillingResult result = removed
                        ? new BillingResult(BillingResult.OK, "Consumed " + purchase.getSku() + ".")
                        : new BillingResult(BillingResult.NOT_OWNED, purchase.getSku() + " is not owned.");
                logDebug(result.toString());
                callback.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Drops callbacks not yet delivered; the helper can't be used afterwards.
     */
    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
