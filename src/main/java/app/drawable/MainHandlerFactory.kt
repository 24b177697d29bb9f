package app.drawable

import android.os.Handler
import android.os.Looper

object MainHandlerFactory : () -> Handler {
    /**
     * Each call builds a new Handler bound to the main thread's looper.
     */
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}

/** The main-thread Handler on which drawables schedule their frames, built on first use. */
internal val mainHandler: Handler by lazy(LazyThreadSafetyMode.NONE, MainHandlerFactory)
