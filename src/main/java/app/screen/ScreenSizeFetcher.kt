/*
 * Reports a square size whose two sides both equal the display's longer pixel dimension.
 */
package app.screen

import android.content.Context

class ScreenSizeFetcher (
    private val context: Context,
): Dimension {
    override suspend fun resolve(): Size {
        val display = context.resources.displayMetrics
        // For example, a 1080×2400 display gives 2400 for both sides.
        val maxSize = maxOf(display.widthPixels, display.heightPixels)
        // The same dimension is used for both width and height.
        val dimension = DimensionPixels(maxSize)
        return Size(dimension, dimension)
    }

    /**
     * Two fetchers are equal when they share a context, and hashCode matches this rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ScreenSizeFetcher && context == other.context
    }

    override fun hashCode(): Int = context.hashCode()
}
