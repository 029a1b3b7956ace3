/*
 * Forwards HTML web view events one-to-one to a custom banner listener under banner names: click,
 * collapse, failure with its error code, and load with the loaded web view.
 */
package com.mopub.mobileads;

class BannerListenerAdapter
  implements HtmlWebViewListener
{
  private final CustomEventBanner.CustomEventBannerListener listener;
  
  public BannerListenerAdapter(CustomEventBanner.CustomEventBannerListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onClicked()
  {
    this.listener.onBannerClicked();
  }
  
  @Override
  public void onCollapsed()
  {
    this.listener.onBannerCollapsed();
  }
  
  @Override
  public void onFailed(MoPubErrorCode errorCode)
  {
    this.listener.onBannerFailed(errorCode);
  }
  
  @Override
  public void onLoaded(BaseHtmlWebView webView)
  {
    this.listener.onBannerLoaded(webView);
  }
}
