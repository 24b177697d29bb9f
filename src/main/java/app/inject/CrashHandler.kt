/*
 * Uncaught-exception handler that records a crash before passing it on. Kind 0 writes a shortened
 * entry through the app's diagnostic reporter; any other kind writes through a SecurityLogger,
 * adding the thread name. Both flush, ignore logging failures, then hand the exception to the
 * fallback handler if one is set.
 */
package app.inject

import app.chat3.SecurityLogger
import app.util.StringUtils
import si.privarex.securechat.SecureChatApp

class CrashHandler(
    val target: Any,
    val fallbackHandler: Thread.UncaughtExceptionHandler?,
    val kind: Int,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        when (kind) {
            0 -> {
                val app = target as SecureChatApp
                try {
                    app.diagReporter.logEntry("E", "crash", StringUtils.truncate(400, "${e.javaClass.simpleName}: ${e.message ?: ""}"))
                    app.diagReporter.flush()
                } catch (_: Exception) {}
                fallbackHandler?.uncaughtException(thread, e)
            }
            else -> {
                val logger = target as SecurityLogger
                try {
                    logger.log("E", "crash", "${e.javaClass.simpleName}: ${e.message} thread=${thread.name}")
                    logger.flushToFile()
                } catch (_: Exception) {}
                fallbackHandler?.uncaughtException(thread, e)
            }
        }
    }

}
