/*
 * Configures a CookieManager for one web view. Cookie acceptance is turned on for the whole
 * manager, and third-party cookies only for the given view.
 */
package compat;

import android.webkit.CookieManager;

import kr.co.raltalin.library.web.IAWebView;

/**
 * Lets the web view keep its own and third-party cookies (the login cookie among them).
 */
public final class CookieCompat {

    public static void configure(CookieManager cookieManager, IAWebView webView) {
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
