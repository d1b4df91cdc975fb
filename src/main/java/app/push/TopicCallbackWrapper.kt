/*
 * A null-safe call: with no topic, onResult does nothing.
 */
package app.push

import callback.PushTopic

/**
 * Hands a subscription result to the topic callback, when there is one.
 */
class TopicCallbackWrapper(val topic: PushTopic?) {
    fun onResult(success: Boolean) {
        topic?.invoke(success)
    }
}
