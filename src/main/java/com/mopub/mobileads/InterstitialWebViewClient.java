/*
 * Watches the URLs an interstitial page tries to open. The finishLoad and failLoad scheme URLs
 * report load success or failure to the listener, and a failure carries a null error code.
 */
package com.mopub.mobileads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InterstitialWebViewClient
  extends WebViewClient
{
  final CustomEventInterstitial.CustomEventInterstitialListener listener;
  
  InterstitialWebViewClient(CustomEventInterstitial.CustomEventInterstitialListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if ("mopub://finishLoad".equals(url)) {
      this.listener.onInterstitialLoaded();
    } else if ("mopub://failLoad".equals(url)) {
      this.listener.onInterstitialFailed(null);
    }
    // Returns true for every URL, so the web view never navigates, not even to the two signal
    // URLs.
    return true;
  }
}
