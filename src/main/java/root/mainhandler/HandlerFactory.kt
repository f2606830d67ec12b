/*
 * Builds Handlers whose messages can be asynchronous, and wraps one on the main looper in a
 * HandlerContext as mainDispatcher. On API 28 and later, the createAsync factory is called through
 * reflection. Before that, the hidden constructor that takes an async flag is looked up, and a
 * plain Handler is returned when it is absent.
 */
package root.mainhandler

import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Constructor

internal object HandlerFactory {
    /**
     * If building the handler throws anything, mainDispatcher is null and initialization of the
     * object still succeeds.
     */
    @Suppress("TooGenericExceptionCaught")
    val mainDispatcher: HandlerDispatcher? = try {
        HandlerContext(createHandler(Looper.getMainLooper(), true), null, false)
    } catch (e: Throwable) {
        null
    }

    /** Creates a handler for [looper]; with [async] set, its messages are asynchronous. */
    @JvmStatic
    fun createHandler(
        @Suppress("SameParameterValue") looper: Looper,
        async: Boolean
    ): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // API 28+
                Handler::class.java.getDeclaredMethod(
                    "createAsync", Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                @Suppress("UNCHECKED_CAST") val constructor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                    ) as Constructor<Handler>
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }
                constructor.newInstance(looper, null, true)
            }
        } else
            Handler(looper)
    }
}
