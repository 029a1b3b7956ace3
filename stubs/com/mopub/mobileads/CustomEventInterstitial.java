/*
 * Stand-in for the MoPub ads SDK: an interstitial from a custom source, and the listener it reports to.
 */
package com.mopub.mobileads;

public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialClicked();
    }
}
