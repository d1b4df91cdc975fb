package app.eventloop

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Dispatcher that runs queued unconfined tasks and shuts down a shared loop once its use count runs out.
 */
public abstract class EventLoop : CoroutineDispatcher() {
    var useCount = 0L

    var shared: Boolean = false

    private var unconfinedQueue: ArrayDeque<Runnable>? = null

    fun addUnconfinedTask(task: Runnable) {
        // The queue is created on the first task added.
        val queue = unconfinedQueue ?: ArrayDeque<Runnable>().also { unconfinedQueue = it }
        queue.addLast(task)
    }

    fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue ?: return false
        // Runs at most one task per call and returns false once nothing is queued.
        val task = queue.removeFirstOrNull() ?: return false
        task.run()
        return true
    }

    /**
     * Lowers the use count and shuts a shared loop down once the count is no longer positive.
     */
    fun decrement() {
        // Only the upper 32 bits are counted down; 1L shl 32 is 4294967296. Example: (1 shl 32) +
        // 3 drops to 3, still positive, so there is no shutdown.
        useCount -= 1L shl 32

        if (useCount > 0) return

        // Only a shared loop shuts down when its count runs out.
        if (shared) {
            shutdown()
        }
    }

    open fun shutdown() {
    }
}
