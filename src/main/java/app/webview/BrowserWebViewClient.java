/*
 * Routes WebView navigation and page events. Page start and finish set the chrome client's
 * progress flags and the progress bar before notifying pageListener, and errors are passed on
 * after the base handling. Each URL the page tries to open goes through a fixed chain: the primary
 * handler, the external handler for non-http(s) schemes, the media handler for known extensions,
 * then the secondary handler. The first handler that returns true stops the WebView from loading
 * the URL; otherwise the base class decides.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import weblistener.PageLoadListener;
import weblistener.UrlHandler;

public final class BrowserWebViewClient extends WebViewClient {
    public final BrowserChromeClient chromeClient;
    public final ExternalUrlHandler playStoreHandler;
    public PageLoadListener pageListener;
    public UrlHandler primaryUrlListener;
    public final MediaIntentHandler mediaHandler;
    public UrlHandler secondaryUrlListener;
    public ProgressBar progressBar;

    public BrowserWebViewClient(Context context, BrowserChromeClient chromeClient) {
        this.playStoreHandler = new ExternalUrlHandler(context);
        this.mediaHandler = new MediaIntentHandler(context);
        this.chromeClient = chromeClient;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Object lock = LockUtil.lock;
        // progressEnabled and lastProgress belong to the chrome client passed in at construction;
        // both are reset here and again when the page finishes.
        this.chromeClient.progressEnabled = true;
        this.chromeClient.lastProgress = 0;
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        super.onPageStarted(view, url, favicon);
        if (this.pageListener != null) {
            this.pageListener.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Object lock = LockUtil.lock;
        this.chromeClient.progressEnabled = false;
        this.chromeClient.lastProgress = 0;
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }

        super.onPageFinished(view, url);
        if (this.pageListener != null) {
            this.pageListener.onPageFinished(view, url);
        }

    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (this.pageListener != null) {
            this.pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public final void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (this.pageListener != null) {
            this.pageListener.onReceivedError(view, request, error);
        }

    }

    /**
     * super is not called, so the decision on the SslErrorHandler is left to pageListener.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (this.pageListener != null) {
            this.pageListener.onReceivedSslError(view, handler, error);
        }

    }

    /**
     * The result depends only on the scheme: while playStoreHandler exists, it is true for
     * anything other than http or https, such as an intent: or market: link, and false for an
     * https link.
     */
    public final boolean handlesAppScheme(Uri url) {
        boolean isHttp = URLUtil.isHttpUrl(url.toString());
        boolean isHttps = URLUtil.isHttpsUrl(url.toString());
        boolean isHttpOrHttps = isHttp || isHttps;

        //play store check
        try {
            String appHost = url.getHost();
            String appPath = url.getPath();
            String appId = url.getQueryParameter("id");

            if (appHost.equals("play.google.com") && appPath.equals("/store/apps/details")) {
                TextUtils.isEmpty(appId);
            }
        } catch (Exception e) {
        }

        return playStoreHandler != null && !isHttpOrHttps;
    }

    /**
     * For example, an https link ending in clip.MP4 that the primary handler declines is not
     * external, has the extension mp4 listed in MimeTypes, and is offered to the media handler,
     * which may start a view intent.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();

        if (primaryUrlListener != null && primaryUrlListener.handleUrl(view, url)) {
            return true;
        }

        if (handlesAppScheme(url)) {
            if (playStoreHandler != null && playStoreHandler.handleUrl(view, url)) {
                return true;
            }
        }

        boolean canHandleMediaUrl = false;

        // Only extensions listed in MimeTypes reach the media handler; other links go straight to
        // the secondary listener.
        if (mediaHandler != null && mediaHandler.mimeTypes.containsKey(MediaIntentHandler.getExtension(url))) {
            canHandleMediaUrl = true;
        }

        if (canHandleMediaUrl && mediaHandler.handleUrl(view, url)) {
            return true;
        }

        if (secondaryUrlListener != null && secondaryUrlListener.handleUrl(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * This string overload parses the URL and runs the same chain as the request overload.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri webUrl = Uri.parse(url);

        if (primaryUrlListener != null) {
            if (primaryUrlListener.handleUrl(view, webUrl)) {
                return true;
            }
        }

        if (handlesAppScheme(webUrl)) {
            if (playStoreHandler != null && playStoreHandler.handleUrl(view, webUrl)) {
                return true;
            }
        }

        boolean canHandleMediaUrl = false;

        if (mediaHandler != null && mediaHandler.mimeTypes.containsKey(MediaIntentHandler.getExtension(webUrl))) {
            canHandleMediaUrl = true;
        }

        if (canHandleMediaUrl && mediaHandler.handleUrl(view, webUrl)) {
            return true;
        }

        if (secondaryUrlListener != null && secondaryUrlListener.handleUrl(view, webUrl)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
