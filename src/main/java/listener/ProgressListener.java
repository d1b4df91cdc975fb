/*
 * Implementers write onComplete, onStatus and onError. onResult and onProgress are default methods
 * that forward to onStatus, and overriding either one separates it from onStatus.
 */
package listener;

/**
 * Receives the startup flow's progress: onStatus() gets each status value (101 to 105, or the
 * intro progress), onComplete() is the completion that hands over to the main screen, and onError
 * reports a failed intro request.
 */
public interface ProgressListener<T> {

    void onComplete();

    void onStatus(T value);

    void onError(Throwable error);

    /** A routing result reaches the same status method as onStatus(). */
    default void onResult(T value) {
        onStatus(value);
    }

    /** Progress of the intro request reaches the same status method as onStatus(). */
    default void onProgress(T value) {
        onStatus(value);
    }
}
