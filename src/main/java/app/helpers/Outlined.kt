package app.helpers

import androidx.compose.ui.graphics.Color

/** Shared steps of the generated equals/hashCode/toString of the value classes in Java. */
object Outlined {
    /** Adds the hash of [color] to [result] and multiplies by [multiplier]. */
    @JvmStatic
    fun combineHash(color: Long, result: Int, multiplier: Int): Int =
        (result + Color(color.toULong()).hashCode()) * multiplier

    /** Appends [color] as Compose writes it, then [label]. */
    @JvmStatic
    fun appendColor(color: Long, builder: StringBuilder, label: String) {
        builder.append(Color(color.toULong()).toString()).append(label)
    }

    /** Appends [value] and [end] and returns the text. */
    @JvmStatic
    fun appendAndFinish(builder: StringBuilder, value: Float, end: Char): String =
        builder.append(value).append(end).toString()
}
