package app.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs a composable body on the composer of a lowered `(…, Composer, Int)` lambda: the content
 * classes of this package implement the lowered function types, and this is how their bodies reach
 * the composables. The body always runs (the changed flags force it).
 */
@Suppress("UNCHECKED_CAST")
internal fun Composer.emit(body: @Composable () -> Unit) {
    (body as (Composer, Int) -> Unit).invoke(this, 1)
}

/** A lowered content class passed where a composable slot is expected (same JVM function type). */
@Suppress("UNCHECKED_CAST")
fun <T> Any.asComposable(): T = this as T
