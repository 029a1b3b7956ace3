/*
 * Lets the user buy puzzle packs and installs the puzzles for owned pack SKUs. onCreate builds the
 * grid, whose clicks go to PuzzlePackClickListener, and starts a BillingHelper whose setup reports
 * to MorePuzzlesSetupListener. Purchase flows return through onActivityResult, which must reach
 * the helper. installPuzzles downloads one XML response per SKU, checks it and stores its quotes
 * through InstalledSkuDao. The helper and any progress dialog live until onDestroy releases them,
 * and the tracker read in onResume is assigned in onCreate.
 */
package com.mirivia.android.Cryptogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirivia.android.Cryptogram.database.InstalledSkuDao;
import com.mirivia.android.Cryptogram.exception.WrappedException;
import com.mirivia.net.DownloadException;
import com.mirivia.net.UrlFetcher;
import com.mirivia.util.billing.BillingHelper;
import com.mirivia.util.billing.PurchaseResult;
import com.mirivia.util.billing.RestoreCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that allows the user to download and install puzzle packs. These are
 * complete sets of standard cryptogram puzzles that are packaged together and
 * served from the Internet.
 */
public class MorePuzzlesActivity extends Activity {

    /**
     * Null before setup and again after onDestroy; onActivityResult tests for null, so a result
     * arriving after disposal does nothing.
     */
    BillingHelper billingHelper;
    GridView packGrid;
    ProgressDialog progressDialog;
    RestoreCallback installListener = new PuzzlePurchaseListener(this);

    /**
     * Initializes a new cryptogram puzzle pack BillingHelper instance.
     */
    private void setUpBillingHelper() {
        // The helper is built with the key string from the application object and then started;
        // setup results go to MorePuzzlesSetupListener, which holds this activity.
        String base64Key = ((CryptogramApplication)getApplication()).decodeValue();
        billingHelper = new BillingHelper(this, base64Key);
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new MorePuzzlesSetupListener(this));
    }

    /**
     * Installs puzzles from the internet that correspond to the pack SKUs that
     * have been purchased.
     * @param ownedSkuSet set of pack SKUs that have been purchased and for which installation
     *                    of puzzles is to occur.
     * @return true if all installations were successful, false otherwise
     * @throws WrappedException if an error occurs while preparing to download and install
     * the pack of puzzles.
     */
    boolean installPuzzles(Set ownedSkuSet) throws WrappedException {
        // Starts true and can only turn false, so one bad SKU makes the whole result false while
        // the other SKUs are still tried. Example: with SKUs a and b, where b returns an empty
        // body, a is installed and the method returns false.
        boolean installedAll = true;
        InstalledSkuDao installedSkuDao = new InstalledSkuDao(this);
        try {
            // Opened once for the whole loop and closed in finally, so every exit path releases
            // it, including a wrapped exception.
            installedSkuDao.open();
            Iterator i = ownedSkuSet.iterator();
            while (i.hasNext()) {
                String sku = (String)i.next();
                // Builds an https request to getPuzzlePack.php with the SKU as the sku query
                // parameter; Uri.Builder encodes the value.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https");
                builder.authority("packs.example");
                builder.appendPath("getPuzzlePack.php");
                builder.appendQueryParameter("sku", sku);
                Uri url = builder.build();
                // A download failure throws DownloadException, which ends the whole loop, so later
                // SKUs are not tried.
                byte[] contentBytes = UrlFetcher.download(url.toString());
                // An empty body marks this SKU as failed but does not stop the loop.
                if (contentBytes.length == 0) {
                    installedAll = false;
                } else {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(contentBytes);
                    PuzzlePackResponse response = new PuzzlePackParser().parse(inputStream);
                    // The SKU echoed in the response must match the one requested before its
                    // content is stored.
                    if (!sku.equals(response.sku)) {
                        /*
                        Bad response. Should give back same SKU as we asked for.
                         */
                        installedAll = false;
                        continue;
                    }

                    // A status code of -1 or any positive code marks the SKU as failed and moves
                    // on to the next one.
                    if (response.status.code == -1) {
                        installedAll = false;
                        continue;
                    }

                    if (response.status.code > 0) {
                        installedAll = false;
                        continue;
                    }

                    /*
                    Everything is good.
                     */
                    String[] quotes = response.content.split("\n");
                    // Each line of content becomes one quote; split drops trailing empty strings,
                    // so "A\nB\n" gives exactly two quotes, A and B.
                    installedSkuDao.insertSku(sku, quotes);
                }
            }
        } catch (SQLException e) {
            // Every checked failure is wrapped in the same WrappedException with its cause, so
            // callers handle one type. Quotes already stored for earlier SKUs are not removed
            // here.
            throw new WrappedException("Error installing puzzle(s): ", e);
        } catch (UnsupportedEncodingException e) {
            throw new WrappedException("Error installing puzzle(s): ", e);
        } catch (DownloadException e) {
            throw new WrappedException("Error installing puzzle(s): ", e);
        } catch (XmlPullParserException e) {
            throw new WrappedException("Error installing puzzle(s): ", e);
        } catch (IOException e) {
            throw new WrappedException("Error installing puzzle(s): ", e);
        } finally {
            installedSkuDao.close();
        }
        return installedAll;
    }

    /**
     * Creates a new AlertDialog.Builder object of the correct theme type based on the
     * version of Android. Fixes lint warnings about API too low.
     * @return a new AlertDialog.Builder instance
     */
    @SuppressLint("NewApi")
    final AlertDialog.Builder createDialogBuilder() {
        AlertDialog.Builder builder;
        // Before Honeycomb the default dialog theme is used. From Honeycomb up to but not
        // including M the Holo dark theme is used, and from M on the Material alert dialog style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this);
        } else {
            int dialogTheme = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ? AlertDialog.THEME_HOLO_DARK
                    : android.R.style.Theme_Material_Dialog_Alert;
            builder = new AlertDialog.Builder(this, dialogTheme);
        }
        return builder;
    }

    /**
     * Checks a completed purchase before it is accepted. Every purchase is accepted.
     * @param purchase the completed purchase
     * @return always true
     */
    boolean verifyPurchase(PurchaseResult purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    /**
     * Handles an activity result for this Activity.
     * @param requestCode the integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode the integer result code returned by the child activity
     *                   through its setResult().
     * @param data the Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
        Pass on the activity result to the helper for handling
         */
        if (billingHelper != null) {
            // The helper sees the result first; only results it does not claim go to the default
            // handling.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Handles creating this activity, initializing the UI, and obtaining the
     * Google Play billing connection.
     * @param savedInstanceState standard saved instance of the state of the
     *                           activity (never used by not overridden).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_puzzles);

        // Obtain the shared tracker. Should be shared by all activities.
        tracker = ((CryptogramApplication)getApplication()).getTracker();

        // Set up the title
        setTitle(R.string.puzzle_expansion);

        // Grid view of puzzle pack products
        packGrid = (GridView) findViewById(R.id.puzz_expansion_pack_grid);
        packGrid.setOnItemClickListener(new PuzzlePackClickListener(this));

        // Initialize the in-app billing helper
        setUpBillingHelper();

    }

    /**
     * Called to do final shutdown when this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed so it does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (billingHelper != null) {
            // dispose releases the billing connection, and nulling the field makes
            // onActivityResult skip the helper afterwards.
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Called when this activity is about to be visible to the user. Used to record
     * Google Analytics data about the new page activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // tracker is assigned in onCreate, which always runs before onResume, so it is set here.
        tracker.setScreenName("Puzzle Packs");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The application-wide tracker, assigned in onCreate and used on every resume.
     */
    private Tracker tracker;
}
