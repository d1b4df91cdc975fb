package weblistener;

/**
 * Receives a web view's load progress (BrowserController.ProgressListener).
 */
public interface ProgressChangeListener {
}
