/*
 * Declares the page callbacks a WebViewClient receives so that one listener can take them all:
 * start, finish, SSL error and both onReceivedError forms. One form is based on the request; the
 * older one passes an error code, a description and the failing URL.
 */
package weblistener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Page events of a web view, as its WebViewClient receives them.
 */
public interface PageLoadListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
