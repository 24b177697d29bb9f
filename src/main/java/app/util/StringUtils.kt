package app.util

/** Text helpers the UI and the crash log share. */
object StringUtils {
    /** [text] cut to at most [max] characters. */
    @JvmStatic
    fun truncate(max: Int, text: String): String = if (text.length <= max) text else text.take(max)
}
