/*
 * Adapts an Android Drawable into a Compose Painter that also follows its own remember lifecycle.
 * The painter holds two pieces of Compose state that DrawableCallback writes. One is an
 * invalidation counter that onDraw reads, so any drawable-driven invalidation causes a redraw. The
 * other is the intrinsic size. When the painter is remembered, the callback is attached and any
 * animation is started, and both steps are undone when it is forgotten or abandoned.
 */
package app.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

internal class DrawablePainter(
    val drawable: Drawable,
) : Painter(), RememberObserver {

    /**
     * Bumped by DrawableCallback on every invalidation; its value itself is never used, only
     * observed by onDraw.
     */
    val invalidationCount = mutableStateOf(0)

    val sizeState: MutableState<Size>

    init {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        sizeState = mutableStateOf(
            if (w >= 0 && h >= 0) {
                Size(w.toFloat(), h.toFloat())
            } else {
                Size.Unspecified
            },
        )
        // Gives the drawable its natural bounds up front; each onDraw pass replaces them with the
        // current draw area.
        if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override val intrinsicSize: Size
        get() = sizeState.value

    override fun DrawScope.onDraw() {
        val canvas = drawContext.canvas
        // Reading the counter makes this draw pass observe invalidations from the callback.
        invalidationCount.value
        // Rounded to whole pixels, so a 10.6 by 20.4 area gives bounds of 11 by 20.
        val dw = size.width.roundToInt()
        val dh = size.height.roundToInt()
        drawable.setBounds(0, 0, dw, dh)
        try {
            canvas.save()
            drawable.draw(canvas.nativeCanvas)
        } finally {
            canvas.restore()
        }
    }

    /**
     * Built on the first remember, so the drawable gets the same callback instance each time it is
     * remembered again.
     */
    private val callbackHolder = lazy { DrawableCallback(this) }

    override fun onRemembered() {
        val cb = callbackHolder.value
        drawable.callback = cb
        drawable.setVisible(true, true)
        (drawable as? Animatable)?.start()
    }

    override fun onAbandoned() = onForgotten()

    override fun onForgotten() {
        (drawable as? Animatable)?.stop()
        drawable.setVisible(false, false)
        drawable.callback = null
    }

    override fun applyAlpha(alpha: Float): Boolean {
        // Maps 0 to 1 onto 0 to 255, so 0.5 gives 127.5, which rounds to 128; the clamp absorbs
        // inputs outside that range.
        drawable.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        drawable.setLayoutDirection(
            when (layoutDirection) {
                LayoutDirection.Ltr -> 0
                LayoutDirection.Rtl -> 1
            },
        )
        return true
    }
}
