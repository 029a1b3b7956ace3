package com.mirivia.android.Cryptogram.ads;

/**
 * Performs the delayed interstitial reload on the handler's thread.
 */
class ReloadRunnable implements Runnable {
    final ReloadTask task;

    ReloadRunnable(ReloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MoPubAdHelper adHelper = this.task.helper;
        adHelper.reloadInterstitial(this.task.interstitial);
    }
}
