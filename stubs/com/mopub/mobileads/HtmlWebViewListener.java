/*
 * Stand-in for the MoPub ads SDK: events from an HTML ad's web view.
 */
package com.mopub.mobileads;

public interface HtmlWebViewListener {
    void onClicked();

    void onCollapsed();

    void onFailed(MoPubErrorCode errorCode);

    void onLoaded(BaseHtmlWebView webView);
}
