/*
 * A single-method callback; implementers decide what happens instead of a launch.
 */
package app.webapi;

/**
 * Told when the app an intent: URL names is installed, in place of launching it.
 */
public interface IntentCallback {
    void onAppInstalled();
}
