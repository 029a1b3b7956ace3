/*
 * Relays scheme callbacks to the owning client's web view listener. A close becomes a collapse, a
 * failed load becomes an UNSPECIFIED failure, and a finished load passes along the owner's web
 * view.
 */
package com.mopub.mobileads;

import com.mopub.common.UrlHandler;

class SchemeListenerAdapter
  implements UrlHandler.MoPubSchemeListener
{
  final HtmlWebViewClient owner;
  
  SchemeListenerAdapter(HtmlWebViewClient owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClose()
  {
    this.owner.htmlWebViewListener.onCollapsed();
  }
  
  @Override
  public void onFailLoad()
  {
    this.owner.htmlWebViewListener.onFailed(MoPubErrorCode.UNSPECIFIED);
  }
  
  @Override
  public void onFinishLoad()
  {
    this.owner.htmlWebViewListener.onLoaded(this.owner.htmlWebView);
  }
}
