/*
 * Stand-in for the MoPub ads SDK: the callbacks for handled ad URLs.
 */
package com.mopub.common;

public class UrlHandler {
    public interface MoPubSchemeListener {
        void onClose();

        void onFailLoad();

        void onFinishLoad();
    }

    public interface ResultActions {
        void urlHandlingFailed(String url, UrlAction urlAction);

        void urlHandlingSucceeded(String url, UrlAction urlAction);
    }
}
