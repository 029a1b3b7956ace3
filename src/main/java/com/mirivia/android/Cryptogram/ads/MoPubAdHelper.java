/*
 * Owns the app's MoPub ads: one banner and two interstitials, each created and loaded on first
 * request with an ad unit chosen by screen size. Every interstitial reports to AdListenerProxy,
 * which forwards to per-interstitial listeners in listenerMap and, on failure, calls
 * scheduleReload. A reload goes from the Timer to ReloadTask to the handler to ReloadRunnable, and
 * back to reloadInterstitial. A screen state receiver registered at construction reports to the
 * ScreenStateListener. destroy is the only place that unregisters it, cancels pending reloads and
 * destroys the ad objects.
 */
package com.mirivia.android.Cryptogram.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mirivia.android.Cryptogram.R;

import java.util.HashMap;
import java.util.Timer;

public class MoPubAdHelper {
    private final boolean testMode;
    /**
     * Delay that AdListenerProxy passes to scheduleReload after a failed load.
     */
    int reloadDelayMs = 5000;
    /**
     * Still false while the constructor registers the receiver, so that registration is never
     * logged.
     */
    boolean debugLogging = false;
    Context context;
    /**
     * Size bucket captured once at construction and used for banners; createInterstitial reads the
     * current configuration again each time.
     */
    private int screenLayout;
    private BroadcastReceiver screenReceiver;
    private DisplayMetrics displayMetrics;
    ScreenStateListener screenStateListener;
    private MoPubView bannerView;
    private MoPubInterstitial primaryInterstitial;
    private MoPubInterstitial secondaryInterstitial;
    private MoPubInterstitial.InterstitialAdListener adListener = new AdListenerProxy(this);
    /**
     * Keyed by interstitial, and sized for the two interstitials this helper hands out.
     */
    HashMap<MoPubInterstitial, MoPubInterstitial.InterstitialAdListener> listenerMap;
    Handler handler;
    private Timer reloadTimer;

    public MoPubAdHelper(Context context, boolean testMode) {
        this.context = context;
        this.testMode = testMode;
        // new Handler() binds to the constructing thread's Looper, so the helper must be built on
        // a thread that has one, and reloads run there.
        this.handler = new Handler();
        this.listenerMap = new HashMap<>(2);
        this.displayMetrics = this.context.getResources().getDisplayMetrics();
        // The mask keeps only the size bits, yielding one of the SCREENLAYOUT_SIZE constants.
        this.screenLayout = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        registerScreenReceiver(context);
    }

    private MoPubInterstitial createInterstitial(MoPubInterstitial.InterstitialAdListener listener) {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int screenLayout = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String adUnitId;
        MoPubInterstitial interstitial;

        // Large and xlarge screens use the tablet unit; small, normal and undefined sizes use the
        // phone unit.
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            adUnitId = this.context.getString(R.string.mopub_fullscreen_tablet);
        } else {
            adUnitId = this.context.getString(R.string.mopub_fullscreen_phone);
        }

        interstitial = new MoPubInterstitial(this.context, adUnitId);
        // Every interstitial gets the shared proxy; a caller's own listener is attached through
        // setAdListener instead.
        interstitial.setInterstitialAdListener(listener);
        interstitial.setTesting(testMode);
        interstitial.load();

        return interstitial;
    }

    private void registerScreenReceiver(Context context) {
        screenReceiver = new ScreenStateReceiver(this);

        if ( debugLogging ) {
            Log.i("MoPubAdHelper", "Registering screen state broadcast receiver.");
        }

        // Screen off, screen on and unlock (USER_PRESENT) are the three actions
        // ScreenStateReceiver handles.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    void scheduleReload(MoPubInterstitial interstitial, long delayMs) {
        if ( debugLogging ) {
            Log.d("MoPubAdHelper", String.format("Requesting reload of interstitial ad in %s milliseconds", Long.toString(delayMs)));
        }

        ReloadTask reloadTask = new ReloadTask(this, interstitial);
        // All reloads share one Timer, cancelled by destroy(). The task posts back to the handler,
        // so load() runs on the handler's thread.
        if ( reloadTimer == null ) {
            // Created lazily, so a reload scheduled after destroy starts a new Timer.
            reloadTimer = new Timer();
        }

        reloadTimer.schedule(reloadTask, delayMs);
    }

    private void unregisterScreenReceiver(Context context) {
        try {
            if ( debugLogging ) {
                Log.i("MoPubAdHelper", "Un-registering screen state broadcast receiver.");
            }

            this.context.unregisterReceiver(screenReceiver);
        } catch(Exception e) {
            //already unregistered or never registered
        }
    }

    private MoPubView createBannerView(){
        MoPubView mopubView = new MoPubView(context);
        String adUnitId;

        if ( screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            adUnitId = context.getString(R.string.mopub_leaderboard);
        } else {
            adUnitId = context.getString(R.string.mopub_banner);
        }

        ViewGroup.LayoutParams params = createBannerLayoutParams();

        mopubView.setLayoutParams(params);
        mopubView.setAdUnitId(adUnitId);
        mopubView.setTesting(testMode);
        mopubView.loadAd();

        return mopubView;
    }

    public MoPubInterstitial.InterstitialAdListener getAdListener(MoPubInterstitial interstitial) {
        return listenerMap.get(interstitial);
    }

    /**
     * Id 0 is the primary and 1 the secondary interstitial. Each is created and loaded on first
     * request and then reused, and any other id throws IllegalArgumentException.
     */
    public MoPubInterstitial getInterstitial(int id) {
        MoPubInterstitial result;

        switch (id) {
            case 0:
                if (primaryInterstitial == null) {
                    primaryInterstitial = createInterstitial(adListener);
                }

                result = primaryInterstitial;
                break;

            case 1:
                if (secondaryInterstitial == null) {
                    secondaryInterstitial = createInterstitial(adListener);
                }

                result = secondaryInterstitial;
                break;

            default:
                throw new IllegalArgumentException("getMoPubInterstitial passed unknown interstitial id.");
        }

        return result;
    }

    public MoPubView getBannerView() {
        if (this.bannerView == null) {
            this.bannerView = createBannerView();
        }

        return this.bannerView;
    }

    /**
     * Replaces any listener already registered for this interstitial.
     */
    public void setAdListener(MoPubInterstitial interstitial, MoPubInterstitial.InterstitialAdListener listener) {
        listenerMap.put(interstitial, listener);
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        this.screenStateListener = listener;
    }

    public void setDebugLogging(boolean enabled) {
        this.debugLogging = enabled;
    }

    public ViewGroup.LayoutParams createBannerLayoutParams() {
        int height = 50;

        if ( screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            height = 90;
        }

        // Converts dp to pixels and rounds up: 50 dp at density 1.5 is 75 px, and 90 dp at density
        // 2.625 is 236.25, giving 237 px.
        height = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, this.displayMetrics));

        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public void removeAdListener(MoPubInterstitial interstitial) {
        listenerMap.remove(interstitial);
    }

    /**
     * Reverses the constructor's receiver registration and clears the screen listener, so
     * ScreenStateReceiver stops forwarding.
     */
    public void destroy() {
        unregisterScreenReceiver(this.context);
        this.screenStateListener = null;

        if ( this.reloadTimer != null ) {
            // Cancelling discards reloads that have not yet run, and nulling the field lets
            // scheduleReload create a fresh Timer.
            this.reloadTimer.cancel();
            this.reloadTimer = null;
        }

        if ( this.bannerView != null ) {
            this.bannerView.destroy();
        }

        if ( this.primaryInterstitial != null ) {
            this.primaryInterstitial.destroy();
        }

        if ( this.secondaryInterstitial != null ) {
            this.secondaryInterstitial.destroy();
        }
    }

    /**
     * Called on the handler's thread through ReloadRunnable; a null interstitial is ignored.
     */
    public void reloadInterstitial(MoPubInterstitial interstitial) {
        if ( interstitial != null ) {
            interstitial.load();
        }
    }
}
