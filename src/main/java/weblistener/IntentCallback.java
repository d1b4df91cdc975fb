/*
 * A caller can take over a media URL, and the boolean reports whether it did.
 */
package weblistener;

/**
 * Handles a media URL in place of the VIEW intent; true when handled.
 */
public interface IntentCallback {
    boolean handle();
}
