/*
 * Base for full-screen interstitial activities. onCreate reads a broadcast id and an ad report
 * from the launch intent, and removes the title bar and goes full screen. It then wraps the
 * subclass's getAdView result in a CloseableLayout whose close listener is
 * InterstitialCloseListener. The close-button helpers act on that layout, so they work only after
 * onCreate.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mopub.common.AdReport;
import com.mopub.common.CloseableLayout;

abstract class BaseInterstitialActivity extends Activity {
    private Long broadcastId;
    protected AdReport adReport;
    private CloseableLayout closeableLayout;

    protected static Long parseBroadcastId(Intent intent) {
        // The -1 default is never returned. A missing extra yields null, so null rather than -1
        // means there is no id.
        return intent.hasExtra("broadcastIdentifier") ? intent.getLongExtra("broadcastIdentifier", -1L) : null;
    }

    protected static AdReport parseAdReport(Intent intent) {
        AdReport adReport = null;
        try {
            // A value of the wrong type is caught and treated as absent, giving null.
            adReport = (AdReport) intent.getSerializableExtra("mopub-intent-ad-report");
        } catch (ClassCastException e) {
        }
        return adReport;
    }

    Long getBroadcastId() {
        return this.broadcastId;
    }

    protected void showCloseButton() {
        this.closeableLayout.setCloseVisible(true);
    }

    protected void hideCloseButton() {
        this.closeableLayout.setCloseVisible(false);
    }

    public abstract View getAdView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.broadcastId = parseBroadcastId(intent);
        this.adReport = parseAdReport(intent);
        // requestWindowFeature must come before setContentView, so the window is configured before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View adView = getAdView();
        this.closeableLayout = new CloseableLayout(this);
        this.closeableLayout.setOnCloseListener(new InterstitialCloseListener(this));
        this.closeableLayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(this.closeableLayout);
    }

    @Override
    protected void onDestroy() {
        this.closeableLayout.removeAllViews();
        super.onDestroy();
    }
}
