/*
 * Reloads the interstitial captured by its ReloadTask when the helper's handler runs it.
 */
package com.mirivia.android.Cryptogram.ads;

class ReloadRunnable implements Runnable {
    final ReloadTask task;

    ReloadRunnable(ReloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.helper.reloadInterstitial(this.task.interstitial);
    }
}
