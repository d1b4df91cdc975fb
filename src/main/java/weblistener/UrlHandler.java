/*
 * One decision per URL, given the web view and the already parsed Uri rather than a string.
 */
package weblistener;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Decides whether a URL about to load in a web view is handled elsewhere (true) or loads (false).
 */
public interface UrlHandler {
    boolean handleUrl(WebView view, Uri uri);
}
