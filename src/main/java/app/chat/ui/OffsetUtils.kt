package app.chat.ui

import androidx.compose.ui.geometry.isSpecified
import app.geometry.Offsets

/** Java access to checks on a Compose Offset held as its packed long value. */
object OffsetUtils {
    @JvmStatic
    fun isSpecified(offset: Long): Boolean = Offsets.unpack(offset).isSpecified
}
