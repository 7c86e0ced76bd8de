/*
 * Builds the main-thread dispatcher once, as a HandlerContext around a Handler on the main Looper.
 * createHandler chooses how to build an async Handler from the API level.
 */
package app.android.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherHolder {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any exception while building the dispatcher is swallowed, so callers must cope with a null
     * Main.
     */
    public val Main: HandlerDispatcherBase? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler = when {
        !async -> Handler(looper)
        // From API 28 the static createAsync factory is called reflectively.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java.getDeclaredMethod(
            "createAsync", Looper::class.java
        ).invoke(null, looper) as Handler
        else -> {
            // Below API 28, the (Looper, Callback, boolean) constructor is tried, with async set
            // to true.
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Constructor absent. Fall back to non-async constructor.
                Handler(looper)
            }
        }
    }
}
