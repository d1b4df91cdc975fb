/*
 * Supplies the web view attachViews creates when none is found by id.
 */
package app.webview;

import android.content.Context;

import kr.co.raltalin.library.web.SwipeIAWebView;

public interface WebViewFactory {

    SwipeIAWebView createWebView(Context context);

}
