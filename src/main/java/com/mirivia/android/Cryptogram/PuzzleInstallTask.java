/*
 * Installs a set of puzzle SKUs off the main thread and reports the outcome to the user.
 * onPreExecute disables the activity's pack grid and shows a modal, non-cancelable progress dialog
 * stored on the activity. doInBackground hands the first set to the activity's installPuzzles.
 * onPostExecute dismisses that dialog, shows a success or failure dialog and re-enables the grid.
 * The task shares the grid and progressDialog fields with the activity and with any other task
 * that sets them.
 */
package com.mirivia.android.Cryptogram;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.mirivia.android.Cryptogram.exception.WrappedException;

import java.util.Set;

class PuzzleInstallTask extends AsyncTask<Set, Integer, Boolean> {
    final MorePuzzlesActivity activity;

    PuzzleInstallTask(MorePuzzlesActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    protected Boolean installPuzzles(Set... skus) {
        Boolean result = false;
        Set<String> products;

        if (skus != null && skus.length > 0 && skus[0].size() > 0) {
            products = skus[0];

            try {
                result = activity.installPuzzles(products);
            } catch (WrappedException wrappedE) {
            }
        }

        return result;
    }

    protected void showInstallResult(Boolean result) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        if (result) {
            Drawable icon;

            // From API 22 the drawable is loaded directly; older versions read it through a
            // TypedArray, which must be recycled once the drawable has been taken.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                icon = activity.getResources().getDrawable(R.drawable.smile, null);
            } else {
                int[] attrs = new int[]{ R.drawable.smile };
                TypedArray typedArray = activity.obtainStyledAttributes(attrs);

                icon = typedArray.getDrawable(0);
                typedArray.recycle();
            }

            if (icon != null) {
                // SRC_ATOP tints every opaque pixel of the icon white while keeping its
                // transparency.
                icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            }

            activity.createDialogBuilder()
                    .setTitle(R.string.puzzle_installation_success_title)
                    .setIcon(icon)
                    .setMessage(R.string.puzzle_installation_success_msg)
                    .setNeutralButton(android.R.string.ok, null)
                    .create().show();
        } else {
            activity.createDialogBuilder()
                    .setTitle(R.string.puzzle_installation_failure_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.puzzle_installation_failure_msg)
                    .setNeutralButton(android.R.string.ok, null)
                    .create().show();
        }

        // Runs on both branches, so the grid disabled in onPreExecute becomes usable again.
        activity.packGrid.setEnabled(true);
    }

    @Override
    protected Boolean doInBackground(Set... skus) {
        return installPuzzles(skus);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showInstallResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.packGrid.setEnabled(false);

        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle("Downloading and installing puzzle...");
        activity.progressDialog.setMessage("Please wait while your puzzle is downloaded and installed.");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.show();
    }
}
