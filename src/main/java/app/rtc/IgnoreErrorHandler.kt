/*
 * Error callback whose invoke swallows any Throwable without logging or rethrowing it. The
 * companion holds thirteen prebuilt instances, kinds 0 through 12, which behave the same, so
 * callers can share them instead of creating new handlers.
 */
package app.rtc

internal class IgnoreErrorHandler(private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
    companion object {
        val IGNORE_ERROR_0 = IgnoreErrorHandler(0)
        val IGNORE_ERROR_1 = IgnoreErrorHandler(1)
        val IGNORE_ERROR_2 = IgnoreErrorHandler(2)
        val IGNORE_ERROR_3 = IgnoreErrorHandler(3)
        val IGNORE_ERROR_4 = IgnoreErrorHandler(4)
        val IGNORE_ERROR_5 = IgnoreErrorHandler(5)
        val IGNORE_ERROR_6 = IgnoreErrorHandler(6)
        val IGNORE_ERROR_7 = IgnoreErrorHandler(7)
        val IGNORE_ERROR_8 = IgnoreErrorHandler(8)
        val IGNORE_ERROR_9 = IgnoreErrorHandler(9)
        val IGNORE_ERROR_10 = IgnoreErrorHandler(10)
        val IGNORE_ERROR_11 = IgnoreErrorHandler(11)
        val IGNORE_ERROR_12 = IgnoreErrorHandler(12)
    }
}
