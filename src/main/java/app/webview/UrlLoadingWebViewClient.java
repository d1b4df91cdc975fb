/*
 * Captures the first URL a WebView tries to open and passes it, with the WebView's current URL as
 * referrer, to a UrlCallback, then destroys iaWebView and drops its references. Both
 * shouldOverrideUrlLoading and onPageStarted funnel into handlePageUrl, whose urlHandled flag
 * makes it run once, so the first navigation is reported whichever callback arrives first. The
 * constructor stores its ClientDelegate as the callback, so ClientDelegate must be a UrlCallback.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.raltalin.library.web.IAWebView;

public final class UrlLoadingWebViewClient extends WebViewClient {

    /**
     * Guards the reporting and teardown in handlePageUrl.
     */
    public boolean urlHandled;
    /**
     * Limits only shouldOverrideUrlLoading to a single override; later navigations then load
     * normally.
     */
    public boolean handled;
    public WebView webView;
    public IAWebView iaWebView;
    public final UrlCallback callback;

    public interface UrlCallback {
        void onUrlLoading(WebView view, String newUrl, String referrer);
    }

    public UrlLoadingWebViewClient(WebView webView, IAWebView iaWebView, ClientDelegate delegate) {
        this.webView = webView;
        this.iaWebView = iaWebView;
        this.callback = delegate;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (request != null && request.getUrl() != null) {
            // The request-based callback forwards to the string overload so both share the handled
            // flag.
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (handled) {
            return false;
        }

        handled = true;
        // Returns true, cancelling the load, only if this is also the first handlePageUrl call; if
        // onPageStarted ran first, false lets the load go on.
        return handlePageUrl(webView, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Return value is ignored because onPageStarted cannot cancel the load.
        handlePageUrl(view, url);
    }

    // 첫 URL만 콜백으로 넘기고 임시 웹뷰를 정리한다
    public boolean handlePageUrl(WebView view, String url) {
        if (!urlHandled) {
            urlHandled = true;

            // webView must still be set; it is nulled after the first run, and urlHandled keeps
            // this line from running again.
            String referer = webView.getUrl();
            Bundle urlInfo = new Bundle();
            if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                urlInfo.putString("url", url);
            }
            if (URLUtil.isHttpsUrl(referer) || URLUtil.isHttpUrl(referer)) {
                urlInfo.putString("referer", referer);
            }

            Context context = view.getContext();
            if (context != null && context instanceof Activity) {
                if (callback != null) {
                    // The callback receives the raw url and referer, whatever their scheme.
                    callback.onUrlLoading(view, url, referer);
                }
            }

            if (iaWebView != null) {
                iaWebView.stopLoading();
                iaWebView.setWebViewClient(null);
                iaWebView.setWebChromeClient(null);
                iaWebView.destroy();
                iaWebView = null;
            }
            if (webView != null) {
                webView = null;
            }
            return true;
        }

        return false;
    }

}
