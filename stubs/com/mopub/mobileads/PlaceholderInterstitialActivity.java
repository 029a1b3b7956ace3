/*
 * Stand-in for the MoPub ads SDK: the screen a MoPubInterstitial shows, a plain "Ad" placeholder in
 * the project's BaseInterstitialActivity frame. It finds its interstitial by the broadcast id.
 */
package com.mopub.mobileads;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PlaceholderInterstitialActivity extends BaseInterstitialActivity {
    @Override
    public View getAdView() {
        TextView view = new TextView(this);
        view.setText("Ad");
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF37474F);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoPubInterstitial interstitial = MoPubInterstitial.showing.get(getBroadcastId());
        // A screen recreated after a configuration change was already reported as shown.
        if (interstitial != null && savedInstanceState == null) {
            interstitial.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        if (!isChangingConfigurations()) {
            MoPubInterstitial interstitial = MoPubInterstitial.showing.remove(getBroadcastId());
            if (interstitial != null) {
                interstitial.onDismissed();
            }
        }
        super.onDestroy();
    }
}
