/*
 * Holds a width and a height as DimensionValue. DEFAULT leaves both undefined.
 */
package app.screen

import app.chat.ui.DimensionValue

data class Size (
    val width: DimensionValue,
    val height: DimensionValue,
) {
    companion object {
        /**
         * Exposed to Java as a static field.
         */
        @JvmField
        val DEFAULT = Size(
            DimensionUndefined.UNDEFINED,
            DimensionUndefined.UNDEFINED,
        )
    }
}
