package app.webview;

import android.webkit.WebView;

/**
 * Forwards URL loads from a popup to the controller's fileChooserListener. Does nothing while that
 * field is null.
 */
public final class ClientDelegate implements UrlLoadingWebViewClient.UrlCallback {

    public final BrowserController browser;

    public ClientDelegate(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public final void onUrlLoading(WebView view, String previousUrl, String loadingUrl) {
        if (this.browser.fileChooserListener != null) {
            this.browser.fileChooserListener.onUrlLoading(view, previousUrl, loadingUrl);
        }

    }
}
