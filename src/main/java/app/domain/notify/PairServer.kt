/*
 * Serves pairing over one-shot HTTP. Each accepted socket goes to handleClient, which parses a
 * POST /pair body and emits it with a deferred on pairRequests. It then replies with the
 * PairResponse a collector completes, or with a timeout rejection after 90 seconds. Other outcomes
 * map to 404, 400, 503 when the emit fails, 403 on rejection and 500 on exceptions, and each
 * connection closes after its single response.
 */
package app.domain.notify

import app.logging.AppLogger

import app.chat.ui.PairRequestParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Handles TCP+HTTP pairing requests.
 * POST /pair  →  PairResponse JSON { type, from, pk, fp, name, avatar, sdp, error }
 */
class PairServer {
    /**
     * SupervisorJob keeps one failing client coroutine from cancelling the others or the scope,
     * and the IO dispatcher suits the blocking socket reads.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @JvmField val running = AtomicBoolean(false)
    @JvmField var serverSocket: ServerSocket? = null
    var job: Job? = null
    /** True while the accept loop holds the bound port (IpPairServerLoop sets and clears it). */
    @JvmField val busyState = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = busyState.asStateFlow()
    /**
     * Holds up to 4 requests beyond what collectors take at once; when subscribers exist and this
     * buffer is full, tryEmit fails and the client gets 503.
     */
    private val requests = MutableSharedFlow<IpPairIncoming>(extraBufferCapacity = 4)
    val pairRequests: SharedFlow<IpPairIncoming> = requests.asSharedFlow()

    /**
     * Listens on port 38479 until [running] is cleared or the socket is closed; each client is
     * handled in its own coroutine of this scope (IpPairServerLoop).
     */
    suspend fun acceptLoop() {
        // coroutineScope suspends until the loop and every coroutine launched in it finish, so
        // acceptLoop returns only after all clients are done.
        coroutineScope { IpPairServerLoop(this@PairServer, null).invoke(this, null) }
    }

    /**
     * Reads one HTTP request, passes a pairing request to collectors of [pairRequests]
     * and answers with their response, or with a timeout error after 90 seconds.
     */
    internal suspend fun handleClient(socket: Socket) {
        socket.soTimeout = 120_000
        try {
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
            val firstLine = reader.readLine() ?: return
            var contentLength = 0
            while (true) {
                val line = reader.readLine()
                // Headers end at a blank line or at end of stream. Only Content-Length is kept,
                // and a missing or non-numeric value leaves 0.
                if (line == null || line.isEmpty()) break
                if (line.startsWith("Content-Length:", ignoreCase = true)) {
                    contentLength = line.substringAfter(":").trim().toIntOrNull() ?: 0
                }
            }
            val body = if (contentLength > 0) {
                val sb = StringBuilder()
                val buf = CharArray(8192)
                var read = 0
                while (read < contentLength) {
                    val n = reader.read(buf, 0, minOf(buf.size, contentLength - read))
                    if (n < 0) break
                    sb.append(buf, 0, n)
                    // Content-Length counts bytes, not chars, so the loop adds the UTF-8 size of
                    // what it decoded; for "hé", 2 chars add 3.
                    read += utf8Length(buf, n)
                }
                sb.toString()
            } else {
                // Without a length, only characters already available are read, so this branch
                // does not block waiting for more.
                val sb = StringBuilder()
                while (reader.ready()) {
                    val ch = reader.read()
                    if (ch < 0) break
                    sb.append(ch.toChar())
                }
                sb.toString()
            }

            if (!firstLine.contains("POST") || !firstLine.contains("/pair")) {
                sendResponse(socket, 404, """{"error":"not found"}""")
                return
            }

            val pr = PairRequestParser.parse(body)
            if (pr == null) {
                sendResponse(socket, 400, PairResponse(false, "", "", "", "", null, "", "bad request").toJson())
                return
            }

            AppLogger.e("IpPair incoming from=${pr.fromUserId} name=${pr.displayName}")
            val invite = CompletableDeferred<PairResponse?>()
            if (!requests.tryEmit(IpPairIncoming(pr, invite))) {
                sendResponse(socket, 503, PairResponse(false, "", "", "", "", null, "", "busy").toJson())
                return
            }

            // A timeout and a collector completing with null both yield null here and turn into
            // the timeout rejection.
            val response = withTimeoutOrNull(90_000L) { invite.await() }
                ?: PairResponse(false, "", "", "", "", null, "", "timeout – no response on other phone")

            val code = if (response.accepted) 200 else 403
            sendResponse(socket, code, response.toJson())
        } catch (e: Exception) {
            AppLogger.i("IpPair handleClient", e)
            // Sending can fail on a broken socket. That failure is swallowed so the finally block
            // still closes the socket.
            try {
                sendResponse(socket, 500, PairResponse(false, "", "", "", "", null, "", e.message ?: "error").toJson())
            } catch (ignored: Exception) {
            }
        } finally {
            try {
                socket.close()
            } catch (ignored: Exception) {
            }
        }
    }

    private fun sendResponse(socket: Socket, code: Int, body: String) {
        val bytes = body.toByteArray(StandardCharsets.UTF_8)
        val statusLine = when (code) {
            200 -> "200 OK"
            400 -> "400 Bad Request"
            403 -> "403 Forbidden"
            503 -> "503 Busy"
            404 -> "404 Not Found"
            else -> "500 Error"
        }
        // Headers go through the writer and are flushed before the body bytes reach the same
        // stream, which keeps them in order; Content-Length is the UTF-8 byte count, not the
        // string length.
        val writer = OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)
        writer.write("HTTP/1.1 $statusLine\r\n")
        writer.write("Content-Type: application/json; charset=utf-8\r\n")
        writer.write("Content-Length: ${bytes.size}\r\n")
        writer.write("Connection: close\r\n")
        writer.write("\r\n")
        writer.flush()
        socket.getOutputStream().write(bytes)
        socket.getOutputStream().flush()
    }

    /**
     * Sums UTF-8 bytes per char: 1 below 0x80, 2 below 0x800, 3 otherwise. Each surrogate counts
     * 2, so a pair totals 4, the size of its code point. For example, "aé€" gives 1+2+3 = 6.
     */
    private fun utf8Length(chars: CharArray, count: Int): Int {
        var len = 0
        for (i in 0 until count) {
            val c = chars[i]
            len += when {
                c.code < 0x80 -> 1
                c.code < 0x800 || Character.isSurrogate(c) -> 2
                else -> 3
            }
        }
        return len
    }
}
