package app.graphics

import androidx.compose.ui.graphics.Color

/** Java access to Compose [Color] held as its packed long value. */
object Colors {
    @JvmStatic
    fun equal(a: Long, b: Long): Boolean = Color(a.toULong()) == Color(b.toULong())

    @JvmStatic
    fun describe(color: Long): String = Color(color.toULong()).toString()
}
