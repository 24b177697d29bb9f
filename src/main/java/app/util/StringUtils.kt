package app.util

object StringUtils {
    /** [s] cut to at most [max] characters. */
    @JvmStatic
    fun truncate(max: Int, s: String): String = s.take(max)
}
