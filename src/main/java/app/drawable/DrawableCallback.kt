/*
 * Forwards a drawable's callbacks to the DrawablePainter that owns it: an invalidation bumps the
 * painter's counter and refreshes its size state, while frame scheduling goes to the shared
 * main-thread handler.
 */
package app.drawable

import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Size

internal class DrawableCallback(
    private val owner: DrawablePainter,
) : Drawable.Callback {

    override fun invalidateDrawable(d: Drawable) {
        owner.invalidationCount.value++
        val w = owner.drawable.intrinsicWidth
        val h = owner.drawable.intrinsicHeight
        // A negative intrinsic dimension, which marks a drawable with no fixed size, yields
        // Size.Unspecified.
        owner.sizeState.value = if (w >= 0 && h >= 0) {
            Size(w.toFloat(), h.toFloat())
        } else {
            Size.Unspecified
        }
    }

    override fun scheduleDrawable(d: Drawable, what: Runnable, time: Long) {
        mainHandler.postAtTime(what, time)
    }

    override fun unscheduleDrawable(d: Drawable, what: Runnable) {
        mainHandler.removeCallbacks(what)
    }
}
