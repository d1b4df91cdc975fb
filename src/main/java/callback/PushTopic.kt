package callback

/**
 * Receives whether the article topic subscription succeeded.
 */
typealias PushTopic = (Boolean) -> Unit
