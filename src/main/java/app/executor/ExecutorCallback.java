package app.executor;

/**
 * A callback that ExecutorCallbackRegistry runs on its executor.
 */
public interface ExecutorCallback {
}
