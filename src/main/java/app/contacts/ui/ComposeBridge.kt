package app.contacts.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs a composable body on the composer of a lowered `(…, Composer, Int)` lambda: the classes of
 * this package implement the lowered function types, and this is how their bodies reach the
 * composables. The body always runs (the changed flags force it).
 */
@Suppress("UNCHECKED_CAST")
internal fun Composer.emit(body: @Composable () -> Unit) {
    (body as (Composer, Int) -> Unit).invoke(this, 1)
}

/** A plain label, for the Java lambdas of this package (Text's own JVM name is mangled). */
@Composable
fun LabelText(text: String) {
    Text(text)
}

/**
 * The lambda of `composableLambdaInstance`/`rememberComposableLambda` as a composable type with a
 * scope. A plain cast would check the function's arity, and a ComposableLambda reports the first
 * arity it implements (2), so scoped types take this unchecked one.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asComposable(): T = this as T
