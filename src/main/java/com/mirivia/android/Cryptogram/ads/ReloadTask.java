/*
 * Timer task for one delayed interstitial reload; it runs on the Timer's thread and hands the
 * reload to the helper's handler.
 */
package com.mirivia.android.Cryptogram.ads;

import com.mopub.mobileads.MoPubInterstitial;

import java.util.TimerTask;

class ReloadTask extends TimerTask {
    final MoPubAdHelper helper;
    final MoPubInterstitial interstitial;

    public ReloadTask(MoPubAdHelper helper, MoPubInterstitial interstitial) {
        this.helper = helper;
        this.interstitial = interstitial;
    }

    @Override
    public void run() {
        // Without a handler, no reload happens.
        if ( this.helper.handler != null ) {
            this.helper.handler.post(new ReloadRunnable(this));
        }
    }
}
