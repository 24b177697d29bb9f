/*
 * Exposes a CompositionLocal for LifecycleOwner. It uses Compose UI's own LocalLifecycleOwner,
 * found by reflection, and otherwise falls back to a static local whose default value throws.
 */
package app.lifecycle

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.LifecycleOwner

object LifecycleOwnerLocal {
    val localLifecycleOwner: CompositionLocal<LifecycleOwner> =
        findLifecycleOwnerLocal() ?: staticCompositionLocalOf(MissingLifecycleOwner.defaultInstance)

    // Reuses Compose UI's own local unless its getter carries the Deprecated annotation.
    private fun findLifecycleOwnerLocal(): CompositionLocal<LifecycleOwner>? =
        runCatching {
            // runCatching turns any failure here, such as a missing class or method or a failed
            // invoke, into null, which selects the fallback.
            val classLoader = LifecycleOwner::class.java.classLoader
            val helpers = classLoader.loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
            val getter = helpers.getMethod("getLocalLifecycleOwner")
            if (getter.annotations.any { it is Deprecated }) {
                null
            } else {
                // A static getter is invoked with a null receiver. The as? cast gives null for any
                // value that is not a CompositionLocal.
                @Suppress("UNCHECKED_CAST")
                getter.invoke(null) as? CompositionLocal<LifecycleOwner>
            }
        }.getOrNull()
}
