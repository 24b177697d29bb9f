package app.geometry

import androidx.compose.ui.geometry.Offset

/** Java access to Compose [Offset] held as its packed long value (x bits high, y bits low). */
object Offsets {
    @JvmStatic
    fun equal(a: Long, b: Long): Boolean = unpack(a) == unpack(b)

    @JvmStatic
    fun describe(offset: Long): String = unpack(offset).toString()

    @JvmStatic
    fun unpack(offset: Long): Offset =
        Offset(Float.fromBits((offset ushr 32).toInt()), Float.fromBits(offset.toInt()))
}
