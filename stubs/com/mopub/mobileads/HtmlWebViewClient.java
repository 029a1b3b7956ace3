/*
 * Stand-in for the MoPub ads SDK: the web view client of an HTML ad, holding its view and listener.
 */
package com.mopub.mobileads;

import android.webkit.WebViewClient;

class HtmlWebViewClient extends WebViewClient {
    final HtmlWebViewListener htmlWebViewListener;
    final BaseHtmlWebView htmlWebView;

    HtmlWebViewClient(HtmlWebViewListener htmlWebViewListener, BaseHtmlWebView htmlWebView) {
        this.htmlWebViewListener = htmlWebViewListener;
        this.htmlWebView = htmlWebView;
    }
}
