/*
 * Registers callbacks against an executor and removes them by task handle.
 */
package app.executor;

import java.util.concurrent.Executor;

import tasks.TaskHandle;

public interface ExecutorCallbackRegistry {
    void addCallback(Executor executor, ExecutorCallback callback);

    void removeCallback(TaskHandle handle);
}
