/*
 * Stand-in for the MoPub ads SDK: a banner that shows a plain coloured bar with the word "Ad";
 * nothing is fetched. The values the app sets are kept in the public fields.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike the SDK's MoPubView, which is a FrameLayout holding the fetched creative, this stub is a
 * TextView showing fixed text.
 */
public class MoPubView extends TextView {
    public String adUnitId;
    public boolean testing;
    public boolean autorefreshEnabled = true;
    public boolean destroyed;

    public MoPubView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF37474F);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void loadAd() {
        if (!destroyed) {
            setText("Ad");
        }
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefreshEnabled = enabled;
    }

    public void destroy() {
        destroyed = true;
        setText(null);
        setVisibility(GONE);
    }
}
