/*
 * Creates Android Handlers, preferring asynchronous ones whose messages are not held back by sync
 * barriers, and keeps one such handler for the main looper in mainHandler.
 */
package com.igaworks.dfinery.internal.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainHandler {

    companion object {
        @JvmStatic
        fun createHandler(
            looper: Looper,
            async: Boolean
        ): Handler = when {
            !async -> Handler(looper)
            // From API 28 the public static Handler.createAsync is called reflectively. Before
            // that, the hidden (Looper, Callback, boolean) constructor is tried, with Kotlin's
            // Boolean::class.java resolving to primitive boolean so it matches. If that
            // constructor is absent, a plain synchronous Handler is created.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
            else -> try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                ).newInstance(
                    looper, null, true
                )
            } catch (ignored: NoSuchMethodException) {
                Handler(looper)
            }
        }

        @Volatile
        private var choreographer: Choreographer? = null

        @JvmField
        internal val mainHandler: BaseHandlerWrapper? = runCatching { HandlerWrapper(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
    }
}
