/*
 * Buffers diagnostic log lines in a bounded queue and uploads them to a server as JSON batches.
 * logEntry filters each line by the upload mode from TransportPrefs, queues it, adds a heartbeat
 * line at most once a minute and calls flush, which lets one IO coroutine at a time post up to 20
 * lines. Failures go through onUploadFailed, whose throttled warning line is sent with a later
 * batch. State sits in atomics and a concurrent queue because callers and the coroutine run on
 * different threads.
 */
package app.diag

import android.os.Build
import app.chat.UserProfileStore
import app.logging.AppLogger
import app.network.Endpoints
import app.transport.TransportPrefs
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class DiagReporter(
    private val profileStore: UserProfileStore,
    private val transportPreference: TransportPrefs
) {
    private val queue = ConcurrentLinkedQueue<JSONObject>()
    /**
     * Held by one flush at a time, and cleared either in that flush's finally block or by the
     * 20-second stale reset.
     */
    private val flushing = AtomicBoolean(false)
    private val flushStartMillis = AtomicLong(0)
    private val hourBatchCount = AtomicLong(0)
    private val hourStartMillis = AtomicLong(System.currentTimeMillis())
    private val lastHeartbeatMillis = AtomicLong(0)
    private val failCount = AtomicInteger(0)
    private val lastFailLogMillis = AtomicLong(0)
    private val capWarned = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun logEntry(level: String, tag: String, message: String) {
        val lv = level.uppercase(Locale.ROOT)
        val mode = transportPreference.diagUploadModeState.value
        // Mode "all" passes I, W and E, "we" passes only W and E, and any other value drops every
        // line; "w" passes because the level is uppercased first.
        if (mode == "all") {
            if (lv != "I" && lv != "W" && lv != "E") return
        } else if (mode == "we") {
            if (lv != "W" && lv != "E") return
        } else {
            return
        }

        enqueue(lv, tag, message)

        // At most one heartbeat line per minute
        val now = System.currentTimeMillis()
        val hb = lastHeartbeatMillis.get()
        // lastHeartbeatMillis starts at 0, so the first accepted line always adds a heartbeat.
        if (now - hb >= 60_000) {
            lastHeartbeatMillis.set(now)
            val q = queue.size
            val batch = hourBatchCount.get()
            val fail = failCount.get()
            val uid = profileStore.profileFlow.value.userId.take(16)
            enqueue("W", "diag", "hb mode=$mode q=$q hourBatch=$batch fail=$fail uid=$uid")
        }

        // Each flush sends one batch, so a backlog drains only as further lines arrive.
        flush()
    }

    fun onUploadFailed(code: Int, detail: String) {
        // Every failure is counted, but only one per 20 s is logged and queued; failures at 0 s, 5
        // s and 25 s give lines with n=1 and n=3.
        val n = failCount.incrementAndGet()
        val now = System.currentTimeMillis()
        val last = lastFailLogMillis.get()
        if (now - last < 20_000) return
        lastFailLogMillis.set(now)
        val msg = "upload fail http=$code n=$n $detail".trim()
        AppLogger.log("diag $msg")
        enqueue("W", "diag", msg)
    }

    private fun enqueue(level: String, tag: String, message: String) {
        // Drops the oldest line first, so a single caller keeps at most 201 lines: at 201 one is
        // polled and then one is added.
        if (queue.size > 200) queue.poll()
        queue.add(
            JSONObject()
                .put("level", level.take(2))
                .put("tag", tag.take(32))
                .put("message", message.take(400))
        )
    }

    fun flush() {
        val now = System.currentTimeMillis()
        // A flag held for more than 20 s is treated as stuck and cleared, so a hung upload cannot
        // block later flushes.
        if (flushing.get() && now - flushStartMillis.get() > 20_000) {
            flushing.set(false)
            enqueue("W", "diag", "flush lock reset after 20s")
        }
        if (!flushing.compareAndSet(false, true)) return
        flushStartMillis.set(now)
        scope.launch {
            try {
                val window = System.currentTimeMillis()
                if (window - hourStartMillis.get() > 3600_000) {
                    hourStartMillis.set(window)
                    hourBatchCount.set(0)
                    capWarned.set(false)
                }
                // Once 800 batches were sent this hour, "I" lines are dropped
                val capReached = hourBatchCount.get() >= 800

                val lines = JSONArray()
                var skipped = 0
                while (lines.length() < 20) {
                    val item = queue.poll() ?: break
                    val lv = item.optString("level")
                    if (capReached && lv == "I") {
                        skipped++
                    } else {
                        lines.put(item)
                    }
                }
                if (capReached && skipped > 0 && capWarned.compareAndSet(false, true)) {
                    lines.put(
                        JSONObject()
                            .put("level", "W")
                            .put("tag", "diag")
                            .put("message", "I cap 800 batch/h – I paused, W/E continue")
                    )
                }
                if (lines.length() == 0) return@launch

                val body = JSONObject()
                    .put("userId", profileStore.profileFlow.value.userId)
                    .put("version", "365")
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("lines", lines)
                    .toString()

                val url = URL(Endpoints.url("https://chatservice.example/chat/api/diag.php"))
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 12_000
                conn.readTimeout = 12_000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.setRequestProperty("X-Osmi-Diag", "YOUR_DIAG_KEY")
                try {
                    conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    val code = conn.responseCode
                    val stream = if (code >= 200 && code < 300) conn.inputStream else conn.errorStream
                    stream?.use { it.readBytes() }
                    conn.disconnect()

                    // Lines from a failed batch were already polled and are not requeued.
                    if (code !in 200..299) {
                        onUploadFailed(code, "")
                        return@launch
                    }
                    failCount.set(0)
                    hourBatchCount.incrementAndGet()
                } catch (e: Exception) {
                    onUploadFailed(-1, "${e.javaClass.simpleName}:${e.message ?: ""}")
                    try {
                        conn.disconnect()
                    } catch (_: Exception) {
                    }
                }
            } finally {
                // Runs on every exit, including the early returns, so the next flush can start.
                flushing.set(false)
            }
        }
    }
}
