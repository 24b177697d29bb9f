/*
 * Default value factory for the fallback local: reading it with no provided owner throws
 * IllegalStateException.
 */
package app.lifecycle

import androidx.lifecycle.LifecycleOwner

class MissingLifecycleOwner : () -> LifecycleOwner {
    override fun invoke(): LifecycleOwner {
        error("CompositionLocal LocalLifecycleOwner not present")
    }

    companion object {
        val defaultInstance: MissingLifecycleOwner = MissingLifecycleOwner()
    }
}
