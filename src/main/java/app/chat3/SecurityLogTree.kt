package app.chat3

import timber.log.Timber

/** Forward all Timber logs into [SecurityLogger] so the in-memory security log is populated. */
class SecurityLogTree(private val logger: SecurityLogger) : Timber.Tree() {
    private val inLog = ThreadLocal<Boolean>()

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // The flag is kept per thread. A log raised while a call is in progress on the same
        // thread (nested) is dropped; calls from other threads are logged.
        if (inLog.get() == true) return // prevent infinite recursion
        inLog.set(true)
        try {
            val level = when (priority) {
                android.util.Log.ERROR -> "E"
                android.util.Log.WARN -> "W"
                android.util.Log.INFO -> "I"
                android.util.Log.DEBUG -> "D"
                android.util.Log.VERBOSE -> "V"
                else -> "?"
            }
            val msg = buildString {
                append(message)
                if (t != null) {
                    append(" | ")
                    append(t.javaClass.simpleName)
                    append(": ")
                    append(t.message ?: "")
                }
            }
            // A null tag becomes "app". Tags are cut to 40 chars and messages to 2000, the same
            // limits install applies on reload.
            logger.log(level, tag?.take(40) ?: "app", msg.take(2000))
        } finally {
            inLog.set(false)
        }
    }
}
