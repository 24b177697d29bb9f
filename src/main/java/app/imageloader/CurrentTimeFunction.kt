/*
 * Exposes wall-clock milliseconds as a function value that callers can pass around.
 */
package app.imageloader

internal object CurrentTimeFunction {
    @JvmField
    val CURRENT_TIME: () -> Long = { System.currentTimeMillis() }
}
