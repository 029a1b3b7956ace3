/*
 * Stand-in for the MoPub ads SDK: a banner from a custom source, and the listener it reports to.
 */
package com.mopub.mobileads;

import android.view.View;

public abstract class CustomEventBanner {
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerCollapsed();
    }
}
