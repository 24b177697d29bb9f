package compat.reflect

import java.lang.reflect.Method

/**
 * Reflective handle to `addSuppressed(Throwable)` on [Throwable], or null when it is not available.
 */
abstract class ThrowableSuppression {
    companion object {
        /**
         * Null when Throwable has no public addSuppressed that takes exactly one Throwable, so
         * callers must check before invoking it.
         */
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods
            .firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }

        init {
            // Looked up but not kept.
            Throwable::class.java.methods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
}
