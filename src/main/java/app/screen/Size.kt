package app.screen

import app.chat.ui.SizeDimension

data class Size (
    val width: SizeDimension,
    val height: SizeDimension,
) {
    companion object {
        val DEFAULT = Size(
            DimensionUndefined.UNDEFINED,
            DimensionUndefined.UNDEFINED,
        )
    }
}
