/*
 * Fetches the catalogue of puzzle packs, shows it, and installs owned packs that are not yet on
 * the device. In the background it downloads a newline-separated SKU manifest, asks the billing
 * helper for details and purchases of those SKUs, and builds an OwnedProduct for each SKU that has
 * details. On the main thread it fills the pack grid, then compares the owned SKUs with those
 * recorded by InstalledSkuDao and starts a PuzzleInstallTask for the rest.
 */
package com.mirivia.android.Cryptogram;

import android.app.ProgressDialog;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;

import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.adapter.PuzzlePackAdapter;
import com.mirivia.android.Cryptogram.database.InstalledSkuDao;
import com.mirivia.android.Cryptogram.model.OwnedProduct;
import com.mirivia.util.billing.Inventory;
import com.mirivia.util.billing.InventoryException;
import com.mirivia.util.billing.SkuDetails;
import com.mirivia.net.DownloadException;
import com.mirivia.net.UrlFetcher;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PuzzleListTask extends AsyncTask<Void, Integer, List> {
    final MorePuzzlesActivity activity;

    PuzzleListTask(MorePuzzlesActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the download is null or empty, or when the inventory query fails. A
     * download or encoding exception instead leaves the empty list created here.
     */
    protected List fetchPuzzleList(Void... params) {
        List<OwnedProduct> products = new ArrayList<>();
        String manifest;

        try {
            Uri.Builder builder = new Uri.Builder();

            builder.scheme("https").authority("puzzles.example").appendPath("cryptogram2.skus");

            byte[] data = UrlFetcher.download(builder.build().toString());

            if ( data == null ) {
                products = null;
            } else if ( data.length == 0 ) {
                products = null;
            } else {
                manifest = new String(data, "UTF-8");

                // Trimming each line drops the carriage returns of CRLF text: "a\r\nb\n" splits to
                // "a\r" and "b", which trim to "a" and "b".
                String[] skus = manifest.split("\n");
                List<String> normalizedSkus = new ArrayList<>();

                for ( String sku : skus ) {
                    normalizedSkus.add(sku.trim());
                }

                Inventory inventory = null;

                try {
                    inventory = activity.billingHelper.queryInventory(true, normalizedSkus);
                } catch ( InventoryException iE ) {
                    AppUtils.logError(activity, "MorePuzzlesActivity", "Failed to query inventory: " + iE);
                    // With inventory still null, the loop below is skipped, so this null is what
                    // the caller receives.
                    products = null;
                }

                if ( inventory != null ) {
                    for ( String sku : normalizedSkus ) {
                        SkuDetails skuDetails = inventory.getSkuDetails(sku);

                        // SKUs the store has no details for are left out of the list, and
                        // hasPurchase decides the owned flag.
                        if ( skuDetails != null ) {
                            products.add(new OwnedProduct(skuDetails, inventory.hasPurchase(sku)));
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        } catch (DownloadException e) {
        }

        return products;
    }

    /**
     * Runs on the main thread. With a null list, the adapter is built without products and nothing
     * is installed.
     */
    protected void showPuzzleList(List products) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        PuzzlePackAdapter menuAdapter;

        if (products != null) {
            menuAdapter = new PuzzlePackAdapter(activity, products);
        } else {
            menuAdapter = new PuzzlePackAdapter(activity);
        }

        // Update the grid view with the new menu list
        activity.packGrid.setAdapter(menuAdapter);
        activity.packGrid.setEnabled(true);

        InstalledSkuDao dao = new InstalledSkuDao(activity);
        Set<String> skusToInstall;

        try {
            dao.open();

            skusToInstall = new HashSet<>();

            if ( products != null ) {
                for ( Object productObj : products ) {
                    OwnedProduct product = (OwnedProduct)productObj;

                    if ( product.getOwned() ) {
                        skusToInstall.add(product.getProduct().getSku());
                    }
                }
            }

            // Only owned SKUs missing from the database are installed: owned {a, b} with {a}
            // installed leaves {b}.
            skusToInstall.removeAll(dao.getAllSkus());

            if ( skusToInstall.size() > 0 ) {
                // execute runs the install task's onPreExecute at once, so the grid enabled above
                // is disabled again and progressDialog is replaced by the install dialog.
                PuzzleInstallTask task = new PuzzleInstallTask(activity);

                task.execute(skusToInstall);
            }
        } catch (SQLException e) {
        } finally {
            // Runs even when a database error has skipped the automatic install, because
            // SQLException is caught and ignored.
            dao.close();
        }
    }

    @Override
    protected List doInBackground(Void... params) {
        return fetchPuzzleList(params);
    }

    @Override
    protected void onPostExecute(List packs) {
        showPuzzleList(packs);
    }

    @Override
    protected void onPreExecute() {
        // Disabling the grid keeps packs from being tapped until onPostExecute has set the new
        // adapter.
        activity.packGrid.setEnabled(false);

        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle("Retrieving puzzles...");
        activity.progressDialog.setMessage("Please wait while we retrieve available puzzle packs.");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.show();
    }
}
