/*
 * Funnels every logging overload into one private write, which hands priority, cause and message
 * to Timber. The overloads differ only in their name, their priority, and which parameter carries
 * the cause. Those that take format arguments build the message with String.format before writing.
 */
package app.logging

import timber.log.Timber

/**
 * The app's one logger. Every line goes to Timber under the tag "app", so the tree that
 * SecurityLogger plants also puts it in the security log. The callers reach it as AppLogger,
 * AppLogger.logger, AppLogger.log and AppLogger.instance, and name the cause in several ways
 * (cause, throwable, t, e, a trailing array of format arguments, or a lambda that returns it).
 */
object AppLogger {
    /**
     * All three fields are this object itself, so they and AppLogger reach the same methods.
     */
    @JvmField val instance: AppLogger = this
    @JvmField val logger: AppLogger = this
    @JvmField val log: AppLogger = this

    private const val TAG = "app"

    private fun write(priority: Int, message: String, cause: Throwable?) {
        // Passing the message as the argument of "%s" stops Timber from reading it as a format, so
        // "100% done" is logged as written.
        Timber.tag(TAG).log(priority, cause, "%s", message)
    }

    /**
     * When several causes are given, the first non-null one wins, in the order cause, throwable,
     * t, e, exception. Only d has the lambda, which is called only when all five are null.
     */
    @JvmOverloads
    fun d(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null, block: (() -> Throwable?)? = null) =
        write(android.util.Log.DEBUG, message, cause ?: throwable ?: t ?: e ?: exception ?: block?.invoke())

    @JvmOverloads
    fun i(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.INFO, message, cause ?: throwable ?: t ?: e ?: exception)

    @JvmOverloads
    fun w(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.WARN, message, cause ?: throwable ?: t ?: e ?: exception)

    @JvmOverloads
    fun e(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.ERROR, message, cause ?: throwable ?: t ?: e ?: exception)

    /**
     * Takes no cause and always writes at INFO, the same priority as i, info and notice.
     */
    fun log(message: String) = write(android.util.Log.INFO, message, null)

    @JvmOverloads
    fun debug(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.DEBUG, message, cause ?: throwable ?: t ?: e ?: exception)

    @JvmOverloads
    fun info(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.INFO, message, cause ?: throwable ?: t ?: e ?: exception)

    @JvmOverloads
    fun notice(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.INFO, message, cause ?: throwable ?: t ?: e ?: exception)

    @JvmOverloads
    fun warn(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.WARN, message, cause ?: throwable ?: t ?: e ?: exception)

    /**
     * Formats the message with args, then passes throwable as warn's cause.
     */
    fun warn(message: String, args: Array<out Any?>, throwable: Throwable?) = warn(format(message, args), throwable)

    @JvmOverloads
    fun warnError(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.WARN, message, cause ?: throwable ?: t ?: e ?: exception)

    /**
     * Takes its arguments as varargs and never a cause; a format code without a matching argument
     * makes String.format throw.
     */
    fun warnFormatted(message: String, vararg args: Any?) = write(android.util.Log.WARN, format(message, args), null)

    @JvmOverloads
    fun error(message: String, cause: Throwable? = null, throwable: Throwable? = null, t: Throwable? = null, e: Throwable? = null, exception: Throwable? = null) = write(android.util.Log.ERROR, message, cause ?: throwable ?: t ?: e ?: exception)

    fun error(message: String, args: Array<out Any?>, throwable: Throwable?) = error(format(message, args), throwable)

    /**
     * The same as error(message, throwable), with the parameters in the other order.
     */
    fun error(throwable: Throwable, message: String) = error(message, throwable)

    fun logError(message: String, args: Array<out Any?>, throwable: Throwable?) = error(message, args, throwable)

    /**
     * The message is read as a format only when args is non-empty: "50%" with no args is logged
     * unchanged, but with args it must be a valid format.
     */
    private fun format(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else message.format(*args)
}
