/*
 * Acts as the single listener that the helper installs on every interstitial it creates. It
 * forwards each callback to the listener registered for that interstitial in the helper's
 * listenerMap, and callbacks for an interstitial with no registered listener are dropped. Load and
 * failure events are logged when debug logging is on.
 */
package com.mirivia.android.Cryptogram.ads;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class AdListenerProxy implements MoPubInterstitial.InterstitialAdListener {
    final MoPubAdHelper helper;

    AdListenerProxy(MoPubAdHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onInterstitialClicked( MoPubInterstitial interstitial ) {
        // Lookup is keyed by the interstitial given to setAdListener; after removeAdListener,
        // nothing is forwarded for it.
        MoPubInterstitial.InterstitialAdListener listener = this.helper.listenerMap.get(interstitial);

        if ( listener != null ) {
            listener.onInterstitialClicked(interstitial);
        }
    }

    @Override
    public void onInterstitialDismissed( MoPubInterstitial interstitial ) {
        MoPubInterstitial.InterstitialAdListener listener = this.helper.listenerMap.get(interstitial);

        if ( listener != null ) {
            listener.onInterstitialDismissed(interstitial);
        }
    }

    @Override
    public void onInterstitialFailed( MoPubInterstitial interstitial, MoPubErrorCode errorCode ) {
        if ( this.helper.debugLogging ) {
            Log.i("MoPubAdHelper", String.format("Ad failed to load. Error code: %s", errorCode.toString()));
        }

        // The reload is scheduled before, and regardless of, any registered listener, so each
        // failure queues another load after reloadDelayMs, 5000 ms by default.
        this.helper.scheduleReload(interstitial, this.helper.reloadDelayMs);

        MoPubInterstitial.InterstitialAdListener listener = this.helper.listenerMap.get(interstitial);

        if ( listener != null ) {
            listener.onInterstitialFailed(interstitial, errorCode);
        }
    }

    @Override
    public void onInterstitialLoaded( MoPubInterstitial interstitial ) {
        if ( this.helper.debugLogging ) {
            Log.i("MoPubAdHelper", "Interstitial ad loaded.");
        }

        MoPubInterstitial.InterstitialAdListener listener = this.helper.listenerMap.get(interstitial);

        if ( listener != null ) {
            listener.onInterstitialLoaded(interstitial);
        }
    }

    @Override
    public void onInterstitialShown( MoPubInterstitial interstitial ) {
        MoPubInterstitial.InterstitialAdListener listener = this.helper.listenerMap.get(interstitial);

        if ( listener != null ) {
            listener.onInterstitialShown(interstitial);
        }
    }
}
