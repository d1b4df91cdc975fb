package weblistener;

/**
 * Receives new-window requests of a web view (BrowserController.WindowEventListener).
 */
public interface WindowListener {
}
