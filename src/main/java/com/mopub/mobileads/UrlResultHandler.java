/*
 * After a URL is handled successfully, reports a click only if the web view recorded a user click.
 * It then resets that flag, so one tap counts once. Failed handling is ignored.
 */
package com.mopub.mobileads;

import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;

class UrlResultHandler
  implements UrlHandler.ResultActions
{
  final HtmlWebViewClient owner;
  
  UrlResultHandler(HtmlWebViewClient owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void urlHandlingFailed(String url, UrlAction urlAction) {}
  
  @Override
  public void urlHandlingSucceeded(String url, UrlAction urlAction)
  {
    if (this.owner.htmlWebView.wasClicked())
    {
      this.owner.htmlWebViewListener.onClicked();
      this.owner.htmlWebView.onResetUserClick();
    }
  }
}
