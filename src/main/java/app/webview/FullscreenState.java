/*
 * Holds what is needed to leave WebView custom-view fullscreen: the orientation to restore, the
 * custom view, its callback and the container it was added to. reset empties the container and
 * clears everything, with -1 meaning no saved orientation.
 */
package app.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public final class FullscreenState {

    public int originalOrientation = -1;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public ViewGroup container;

    public void reset() {
        if (customViewCallback != null) {
            customViewCallback = null;
        }

        if (customView != null) {
            customView = null;
        }

        if (container != null) {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container = null;
        }

        originalOrientation = -1;
    }
}
