/*
 * Declares a single no-argument callback for scroll-position changes.
 */
package app.webview;

public interface ScrollListener {

    void onScrollChanged();
}
