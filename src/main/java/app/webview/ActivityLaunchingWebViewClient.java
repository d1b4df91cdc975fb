/*
 * Hands off the first page load of a WebView to a separate Activity. On the first onPageStarted it
 * packs the target URL and the WebView's current URL, as referer, into a Bundle and starts
 * activityClass for a result. It then tears down iaWebView and drops both view references. The
 * started flag makes this one-shot, so later page starts on the same client do nothing. If
 * activityClass is not set before the first load, no Activity is launched, but the views are still
 * released.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.raltalin.library.web.IAWebView;

public final class ActivityLaunchingWebViewClient extends WebViewClient {

    /**
     * Set on first entry and never cleared, so an instance fires only once.
     */
    public boolean started;
    public Class<?> activityClass;
    public WebView webView;
    public IAWebView iaWebView;

    public ActivityLaunchingWebViewClient(WebView webView, IAWebView iaWebView) {
        this.webView = webView;
        this.iaWebView = iaWebView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!started) {
            started = true;

            // Needs webView to be non-null; it is read here before the teardown below clears it.
            String referer = webView.getUrl();

            Bundle urlInfo = new Bundle();
            // Only http and https values are stored, so a URL such as about:blank leaves the key
            // absent rather than empty.
            if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                urlInfo.putString("url", url);
            }
            if (URLUtil.isHttpsUrl(referer) || URLUtil.isHttpUrl(referer)) {
                urlInfo.putString("referer", referer);
            }

            Context context = view.getContext();
            // startActivityForResult needs an Activity; any other context skips the launch
            // silently.
            if (context != null && context instanceof Activity) {
                if (activityClass != null) {
                    Intent intent = new Intent(context, activityClass);
                    intent.putExtra("url_information", urlInfo);

                    Activity ac = (Activity) context;
                    ac.startActivityForResult(intent, 3000, null);
                }
            }

            // Clients are detached before destroy() so the destroyed view no longer calls back
            // into them.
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
        }
    }
}
