package weblistener;

/**
 * Receives fullscreen custom views of a web view (BrowserController.CustomViewListener).
 */
public interface ShowCustomViewListener {
}
