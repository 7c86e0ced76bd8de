/*
 * On Android API levels 26 and 27 only, M passes an exception to the thread's uncaught-exception
 * pre-handler, calling it with the current thread. The pre-handler comes from a static Thread
 * getter that findPreHandler finds by reflection and caches after the first lookup.
 */
package app.android.dispatch

import android.os.Build
import fj.j0_2
import mi.g_2
import java.lang.reflect.Method
import java.lang.reflect.Modifier

public class AndroidExceptionPreHandler : mi.a_2(j0_2), j0_2 {
    public override fun M(context: g_2, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            val preHandler = findPreHandler()
                ?.invoke(null) as? Thread.UncaughtExceptionHandler
            preHandler?.uncaughtException(Thread.currentThread(), exception)
        }
    }

    // Holds `this` until the lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this

    fun findPreHandler(): Method? {
        val cached = _preHandler
        // A getter that is not public static, or any failure during the lookup, yields null; that
        // null is cached too, so later calls skip the reflection.
        if (cached !== this) return cached as Method?
        return runCatching {
            val getter = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            val valid = Modifier.isPublic(getter.modifiers)
                    && Modifier.isStatic(getter.modifiers)
            if (valid) getter else null
        }.getOrNull().also { _preHandler = it }
    }
}
