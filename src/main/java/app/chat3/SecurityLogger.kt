package app.chat3

import app.diag.DiagReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

import android.content.Context
import android.os.Handler
import android.os.Looper

import java.io.File
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Collects security-relevant events, newest first. Cap 15000. Persists to cacheDir/logs/log.txt. */
class SecurityLogger(private val context: Context, private val diag: dagger.Lazy<DiagReporter>) {
    /**
     * IDs only increase within one process and restart on each launch; install renumbers reloaded
     * entries.
     */
    private val sequence = AtomicLong(0)
    private val entries = ConcurrentLinkedDeque<SecurityLogEntry>()
    private val _entries = MutableStateFlow<List<SecurityLogEntry>>(emptyList())
    val entriesFlow: StateFlow<List<SecurityLogEntry>> = _entries.asStateFlow()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val flushScheduled = AtomicBoolean(false)
    private val logFile by lazy { File(File(context.cacheDir, "logs").apply { mkdirs() }, "log.txt") }
    private val lock = Any()

    fun log(level: String, tag: String, message: String) {
        val entry = SecurityLogEntry(
            id = sequence.incrementAndGet(),
            timeMs = System.currentTimeMillis(),
            level = level,
            tag = tag,
            message = message,
        )
        entries.addFirst(entry)
        // Trims the oldest entries. The deque's size is computed by traversal, and concurrent
        // writers can briefly exceed the cap.
        while (entries.size > 15000) entries.pollLast()
        // Levels E/W/I are also forwarded to the diagnostics log
        if (level == "E" || level == "W" || level == "I") {
            try {
                // Diagnostics failures are swallowed so that logging never throws.
                diag.get().logEntry(level, tag, message)
            } catch (_: Exception) {}
        }
        // At most one flush is pending. Entries arriving within 400 ms share one StateFlow update
        // and one file write. The flag is cleared before the snapshot, so a later entry schedules
        // another flush.
        if (flushScheduled.compareAndSet(false, true)) {
            mainHandler.postDelayed({
                flushScheduled.set(false)
                _entries.value = entries.toList()
                flushToFile()
            }, 400L)
        }
    }

    fun flushToFile() {
        try {
            synchronized(lock) {
                // Only the newest 2000 entries are written. With 15000 in memory, a restart begins
                // with those 2000.
                val snapshot = entries.toList().take(2000)
                // Tab-separated time, level, tag and message, newest first. The lock serializes
                // this main-thread write with the crash handler's write.
                logFile.writeText(snapshot.joinToString("\n") { "${it.timeMs}\t${it.level}\t${it.tag}\t${it.message}" })
            }
        } catch (_: Throwable) {
            // Do not crash app if log export fails
        }
    }

    /** Load persisted log, install the crash handler and plant the Timber tree. */
    fun install() {
        // Call once per process; a second call plants another tree and wraps the crash handler
        // again, so every entry is recorded twice.
        try {
            if (logFile.exists()) {
                // The file is newest first; read it backwards so addFirst restores that order.
                var continued = ""
                logFile.readLines().asReversed().forEach { line ->
                    val parts = line.split("\t", limit = 4)
                    // The split limit of 4 keeps tabs inside the message. Lines with fewer fields
                    // or a non-numeric time are the further lines of the message above them.
                    val time = parts[0].toLongOrNull()
                    if (parts.size < 4 || time == null) {
                        continued = "\n$line$continued"
                    } else {
                        entries.addFirst(
                            SecurityLogEntry(
                                id = sequence.incrementAndGet(),
                                timeMs = time,
                                level = parts[1].take(2),
                                tag = parts[2].take(40),
                                message = (parts[3] + continued).take(2000),
                            )
                        )
                        continued = ""
                    }
                }
                while (entries.size > 15000) entries.pollLast()
            }
        } catch (_: Exception) {}
        // Crash handler – log uncaught exceptions before killing process
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Flushes synchronously because the delayed main-thread flush cannot run once the process
        // dies. It then passes control to the previous handler so normal crash handling continues.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            log("E", "crash", "${throwable.javaClass.simpleName}: ${throwable.message ?: ""}")
            flushToFile()
            defaultHandler?.uncaughtException(thread, throwable)
        }
        // Plant Timber tree so Timber.d/i/w/e also populate the security log
        Timber.plant(SecurityLogTree(this))
    }
}
