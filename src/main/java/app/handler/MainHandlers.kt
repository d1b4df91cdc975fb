/*
 * Builds a Handler on a given Looper whose messages are posted as asynchronous, choosing the
 * mechanism by API level, and wraps one built on the main Looper as a coroutine dispatcher.
 */
package app.handler

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * runCatching turns any failure while building the main handler, such as a reflection error,
     * into a null dispatcher instead of failing the object's initialization.
     */
    val mainDispatcher: HandlerDispatcher? = runCatching {
        createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    }.getOrNull()

    fun createHandler(looper: Looper): Handler {
        return when {
            // createAsync is only available from API 28 on.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            else -> {
                // Older versions: use the hidden async constructor when it exists.
                @SuppressLint("DiscouragedPrivateApi")
                val constructor: Constructor<Handler> = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor missing, use public API
                    return Handler(looper)
                }
                // The final argument true requests an asynchronous handler, and the callback is
                // left null.
                constructor.newInstance(looper, null, true)
            }
        }
    }
}
