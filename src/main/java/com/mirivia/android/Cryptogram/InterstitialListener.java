/*
 * Handles interstitial ad events for GameActivity under a name given at construction. Showing any
 * ad stores its name in pendingInterstitialName. Dismissing or clicking the "Between-game
 * Interstitial" ad zeroes the seconds-since-interstitial and consecutive-solved counters, and load
 * or failure events change nothing.
 */
package com.mirivia.android.Cryptogram;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {
	
	final GameActivity activity;
	private final String adName;
	
	public InterstitialListener(GameActivity activity, String adName) {
		this.activity = activity;
		this.adName = adName;
	}
	
	/**
     * Returns the name this listener was created with.
     */
    public String getAdName() {
        return adName;
    }


	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // The constant is compared first, so a null adName simply fails the match instead of
        // throwing.
        if ("Between-game Interstitial".equals(getAdName())) {
        	activity.secondsSinceInterstitial = 0;
        	activity.consecutiveSolved = 0;
        }
    }
	
	/**
	 * A failure changes no state, so secondsSinceInterstitial keeps counting up until a matching
	 * ad is dismissed or clicked.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if ("Between-game Interstitial".equals(getAdName())) {
        	activity.secondsSinceInterstitial = 0;
        	activity.consecutiveSolved = 0;
        }
    }

    @Override
    public void onInterstitialLoaded(final MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    	activity.pendingInterstitialName = getAdName();
    }
}
