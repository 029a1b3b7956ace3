/*
 * Stand-in for the MoPub ads SDK: an interstitial that is ready as soon as it is loaded (nothing is
 * fetched) and shows a placeholder screen, PlaceholderInterstitialActivity.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** Interstitials on screen, by the "broadcastIdentifier" extra their activity was started with. */
    static final HashMap<Long, MoPubInterstitial> showing = new HashMap<>();
    private static long nextId;

    private final Context context;
    public final String adUnitId;
    public boolean testing;
    public boolean destroyed;
    private boolean ready;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    /**
     * Calls onInterstitialLoaded synchronously, inside this call, whereas the SDK's load fetches
     * an ad over the network and reports to the listener later.
     */
    public void load() {
        if (destroyed) {
            return;
        }
        ready = true;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Starts the placeholder screen; an interstitial is shown once per load. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        long id = nextId++;
        showing.put(id, this);
        Intent intent = new Intent(context, PlaceholderInterstitialActivity.class);
        intent.putExtra("broadcastIdentifier", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void onShown() {
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    void onDismissed() {
        if (listener != null) {
            listener.onInterstitialDismissed(this);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
