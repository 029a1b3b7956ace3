/*
 * Callbacks for an interstitial's lifecycle: loaded, or failed with an error code, then shown,
 * clicked and dismissed.
 */
package com.mopub.mobileads;

interface InterstitialEventListener {
    void onCustomEventInterstitialClicked();

    void onCustomEventInterstitialDismissed();

    void onCustomEventInterstitialFailed(MoPubErrorCode moPubErrorCode);

    void onCustomEventInterstitialLoaded();

    void onCustomEventInterstitialShown();
}
