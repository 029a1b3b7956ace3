/*
 * Stand-in for the MoPub ads SDK: closes the interstitial screen when its close control is pressed.
 */
package com.mopub.mobileads;

import com.mopub.common.CloseableLayout;

class InterstitialCloseListener implements CloseableLayout.OnCloseListener {
    private final BaseInterstitialActivity activity;

    InterstitialCloseListener(BaseInterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.finish();
    }
}
