package app.webview;

import android.webkit.WebView;

/**
 * Forwards URL loads from a popup to the controller's popupUrlCallback. Does nothing while that
 * field is null.
 */
public final class ClientDelegate implements UrlLoadingWebViewClient.UrlCallback {

    public final BrowserController browser;

    public ClientDelegate(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public final void onUrlLoading(WebView view, String url, String referer) {
        if (this.browser.popupUrlCallback != null) {
            this.browser.popupUrlCallback.onUrlLoading(view, url, referer);
        }

    }
}
