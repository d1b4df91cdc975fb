// Stand-in for a task handle type of a tasks library that could not be identified; only the
// unused app.executor.ExecutorCallbackRegistry names it.
package tasks;

public interface TaskHandle {
}
