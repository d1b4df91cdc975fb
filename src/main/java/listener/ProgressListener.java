package listener;

/**
 * Receives the startup flow's progress: b() gets each status value (101 to 105, or the intro
 * progress), a() is the completion that hands over to the main screen, and onError reports a
 * failed intro request.
 */
public interface ProgressListener<T> {

    void a();

    void b(T value);

    void onError(Throwable error);

    /** A routing result reaches the same status method as b(). */
    default void onResult(T value) {
        b(value);
    }

    /** Progress of the intro request reaches the same status method as b(). */
    default void onProgress(T value) {
        b(value);
    }
}
