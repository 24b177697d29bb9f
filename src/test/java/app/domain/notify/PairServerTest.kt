/*
 * Runs PairServer's accept loop on the real port and reaches it with PairingService,
 * HttpURLConnection and raw sockets. Each request is handed to a collector of pairRequests as an
 * invite. The HTTP answer waits until the collector completes that invite's reply. The tests cover
 * an accepted pairing, a decline that returns 403, a full queue that returns 503 and a malformed
 * body that returns 400. start() turns the loop on before each test and stop() shuts it after.
 */
package app.domain.notify

import android.app.Application
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The local-network pairing exchange (port 38479) between PairingService and a running PairServer.
 * Collectors start UNDISPATCHED so they listen before a request arrives (pairRequests keeps none).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairServerTest {
    private val server = PairServer()
    /**
     * A fixed request reused by every test, and compared field by field with what the server hands
     * on.
     */
    private val request = PairRequest("user-aaaa11112222", "QUJD", "AA11 BB22", "Ana", null, "v=0 offer", null)

    @Before fun start() = runBlocking {
        // running is set before the loop starts, because the loop runs only while it is set.
        server.running.set(true)
        server.job = server.scope.launch { server.acceptLoop() }
        // Waits up to 5 s for busy to report true before any test connects.
        withTimeout(5_000) { server.busy.first { it } }
        Unit
    }

    /**
     * Closing the server socket ends an accept call that is still blocked; cancelling the job ends
     * the loop.
     */
    @After fun stop() {
        server.running.set(false)
        server.serverSocket?.close()
        server.job?.cancel()
    }

    private fun post(body: String): Pair<Int, String> {
        val conn = URL("http://127.0.0.1:38479/pair").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toByteArray()) }
        val code = conn.responseCode
        // HttpURLConnection throws when inputStream is read for an error code, so error bodies are
        // read from errorStream.
        val text = (if (code < 400) conn.inputStream else conn.errorStream).bufferedReader().readText()
        return code to text
    }

    @Test fun acceptedRequestIsAnsweredWithThisSidesKeyAndFingerprint() = runBlocking {
        // UNDISPATCHED subscribes at once, before the request below can arrive.
        val incoming = async(start = CoroutineStart.UNDISPATCHED) { server.pairRequests.first() }
        // The base URL carries no port, yet the request reaches port 38479.
        val answer = async { PairingService().requestPair("http://127.0.0.1/", request) }
        val invite = withTimeout(10_000) { incoming.await() }
        assertEquals(request, invite.request)
        // Completing the reply is what lets the server send its answer to the waiting client.
        invite.reply.complete(PairResponse(true, "user-bbbb33334444", "REVG", "CC33 DD44", "Bo", null, "v=0 answer", null))
        val response = answer.await().getOrThrow()
        assertEquals("user-bbbb33334444", response.fromUserId)
        assertEquals("REVG", response.publicKeyB64)
        assertEquals("CC33 DD44", response.fingerprint)
    }

    @Test fun aNameWithAccentsIsReadWhole() = runBlocking {
        val named = request.copy(displayName = "Žiga Čeh")
        val incoming = async(start = CoroutineStart.UNDISPATCHED) { server.pairRequests.first() }
        // post blocks its thread, so it runs on IO while this coroutine waits for the invite.
        val raw = async(kotlinx.coroutines.Dispatchers.IO) { post(named.toJson()) }
        val invite = withTimeout(10_000) { incoming.await() }
        // The request handed on equals the one sent, accented name included.
        assertEquals(named, invite.request)
        invite.reply.complete(PairResponse(false, "", "", "", "", null, "", "declined"))
        assertEquals(403, raw.await().first)
    }

    @Test fun declinedRequestGets403AndTheClientAFailure() = runBlocking {
        val incoming = async(start = CoroutineStart.UNDISPATCHED) { server.pairRequests.first() }
        val raw = async(kotlinx.coroutines.Dispatchers.IO) { post(request.toJson()) }
        incoming.await().reply.complete(PairResponse(false, "", "", "", "", null, "", "declined"))
        val (code, body) = raw.await()
        assertEquals(403, code)
        // The 403 body names the rejection as "pair_reject".
        assertTrue(body, body.contains("\"pair_reject\""))

        val again = async(start = CoroutineStart.UNDISPATCHED) { server.pairRequests.first() }
        // The address here is written as host and colon with no scheme, and the request still
        // reaches the server.
        val failed = async { PairingService().requestPair("127.0.0.1:", request) }
        again.await().reply.complete(PairResponse(false, "", "", "", "", null, "", "declined"))
        // The reason given in the reply becomes the client's failure message.
        assertEquals("declined", failed.await().exceptionOrNull()?.message)
    }

    @Test fun withOneRequestHeldAndFourWaitingTheNextFindsTheServerBusy() = runBlocking {
        // The collector never completes this, so it keeps holding the first request for the rest
        // of the test.
        val held = kotlinx.coroutines.CompletableDeferred<Unit>()
        val taken = kotlinx.coroutines.CompletableDeferred<Unit>()
        val collector = launch(kotlinx.coroutines.Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            // While the collector waits inside collect, no further request can be handed to it.
            server.pairRequests.collect { taken.complete(Unit); held.await() }
        }
        // Raw sockets send a request and keep the connection open without waiting for a response.
        fun send() = java.net.Socket("127.0.0.1", 38479).also { s ->
            val body = request.toJson().toByteArray()
            s.getOutputStream().write("POST /pair HTTP/1.1\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray() + body)
        }
        val waiting = mutableListOf(send())
        withTimeout(10_000) { taken.await() }
        // Four more requests queue behind the one held.
        repeat(4) { waiting += send() }
        var answer = 0 to ""
        for (attempt in 1..6) {
            val conn = URL("http://127.0.0.1:38479/pair").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            // A 1 s read timeout lets an attempt that joined the queue give up and try again.
            conn.readTimeout = 1_000
            conn.outputStream.use { it.write(request.toJson().toByteArray()) }
            try {
                answer = conn.responseCode to conn.errorStream.bufferedReader().readText()
                break
            } catch (e: java.net.SocketTimeoutException) {
                // Came before the four were queued: it waits with them, and the next try finds the queue full.
            }
        }
        // With one request held and four queued, the server answers 503.
        assertEquals(503, answer.first)
        assertTrue(answer.second, answer.second.contains("busy"))
        // The queued sockets and the collector are closed here because held is never completed.
        waiting.forEach { it.close() }
        collector.cancel()
    }

    @Test fun malformedRequestGets400() {
        // Valid JSON, but not a pairing request, which gets 400.
        val (code, body) = post("{\"type\":\"hello\"}")
        assertEquals(400, code)
        assertTrue(body, body.contains("bad request"))
    }
}
