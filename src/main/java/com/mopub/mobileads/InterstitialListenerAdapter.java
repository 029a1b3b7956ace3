/*
 * Maps HTML web view events onto a custom interstitial listener. A collapse has no interstitial
 * counterpart and is ignored. On load, the web view itself is not passed along.
 */
package com.mopub.mobileads;

class InterstitialListenerAdapter
  implements HtmlWebViewListener
{
  private final CustomEventInterstitial.CustomEventInterstitialListener listener;
  
  public InterstitialListenerAdapter(CustomEventInterstitial.CustomEventInterstitialListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onClicked()
  {
    this.listener.onInterstitialClicked();
  }
  
  @Override
  public void onCollapsed() {}
  
  @Override
  public void onFailed(MoPubErrorCode errorCode)
  {
    this.listener.onInterstitialFailed(errorCode);
  }
  
  @Override
  public void onLoaded(BaseHtmlWebView webView)
  {
    this.listener.onInterstitialLoaded();
  }
}
