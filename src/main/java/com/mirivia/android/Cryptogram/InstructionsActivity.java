/*
 * Shows the how-to-play page from a bundled HTML asset in a WebView, with a banner ad under it.
 * The banner view comes from the application's shared ad helper, so one view moves between
 * screens. onResume detaches the banner from whatever parent holds it and adds it to this screen's
 * container. initAds registers this activity as the helper's screen state listener and onDestroy
 * clears it. Ad location awareness is set before the banner is fetched.
 */
package com.mirivia.android.Cryptogram;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;
import com.mirivia.android.AppUtils;
import com.mirivia.android.Cryptogram.ads.MoPubAdHelper;
import com.mirivia.android.Cryptogram.ads.ScreenStateListener;

public class InstructionsActivity 
extends AppCompatActivity implements ScreenStateListener
{
    private Tracker analyticsTracker;
    FrameLayout adContainer;
    MoPubAdHelper adHelper;
    
    /**
     * Obtained from the shared helper in initAds rather than created by this activity.
     */
    MoPubView adView;
    private static String logTag = "InstructionsActivity";
    private static String screenName = "Instructions";
    
    // Location is only shared with ads below API 23 and when a location permission is held
    private void setLocationAwareness()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
        {
            if (AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // Fine and coarse permission both lead to NORMAL, so holding either one is enough.
                MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
            }
            else if (AppUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) 
            {
                MoPub.setLocationAwareness(MoPub.LocationAwareness.NORMAL);
            }
            else 
            {
                MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
            }
        }
        else {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.DISABLED);
        }
        
    }
    /**
     * Needs adHelper assigned first; onCreate sets it just before calling this.
     */
    private void initAds()
    {
    	this.setLocationAwareness();
        if (adHelper != null) {
            adHelper.setScreenStateListener(this);
        }
        adContainer = (FrameLayout)findViewById(R.id.mopub_adview);
        adView = adHelper.getBannerView();
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        if (screenOn) {
            if (adView != null) {
                adView.setAutorefreshEnabled(true);
            }
        }
        else if (adView != null) {
            adView.setAutorefreshEnabled(false);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.instructions);
        final WebView webview = (WebView)this.findViewById(R.id.webview);
        final CryptogramApplication application = (CryptogramApplication)this.getApplication();
        this.analyticsTracker = application.getTracker();
        // setWebContentsDebuggingEnabled exists only from API 19, so the guard keeps older devices
        // from calling a method they lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        this.adHelper = application.getAdHelper();
        this.initAds();
        this.setTitle("Instructions");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("file:///android_asset/help/instructions.html");
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the long-lived helper from calling back into a destroyed
        // activity.
        if (this.adHelper != null) {
            this.adHelper.setScreenStateListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.analyticsTracker.setScreenName(InstructionsActivity.screenName);
        this.analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The shared banner may still be attached to another screen's layout
        ViewGroup parent = (ViewGroup)this.adView.getParent();
        if (parent != null) {
            parent.removeView(this.adView);
        }
        this.adContainer.addView(this.adView);
    }
}
