// Stand-in for the app's signalling server (wss://chat.example/chat/signal), written from the
// client's protocol in app/signal/SignalClient.kt: a WebSocket server on 127.0.0.1 (OkHttp's
// MockWebServer) where each connection registers as one user id and may reserve a username
// (a name that another user id holds is refused), looks users up by username, and has every frame
// with a `to` relayed to that user's connection; a frame for a user who is not connected comes
// back as peer_offline. It answers presence_query with a presence_snapshot of the users online,
// passes presence frames without a `to` to everyone, tells everyone a leaving user is OFFLINE,
// answers ping with pong, can send server_ping, and keeps the wake requests it cannot push
// (it has no FCM). pointApp() sets the app's endpoint.chat.example setting to it.
// Start it alone: see main() at the bottom.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class SignalServer {
    /** One frame a user sent, as the server read it. */
    data class Frame(val from: String, val json: JsonObject) {
        val type: String get() = json.get("type")?.asString.orEmpty()
    }

    private val lock = Any()
    private val byUser = HashMap<String, WebSocket>()
    private val bySocket = HashMap<WebSocket, String>()
    private val nameOwner = HashMap<String, String>()
    private val userName = HashMap<String, String>()

    /** Every frame received from a registered user, in order. */
    val received = CopyOnWriteArrayList<Frame>()
    /** (from, to) of the wake requests for users who were not connected. */
    val wakes = CopyOnWriteArrayList<Pair<String, String>>()
    /** Relayed frames kept back between [hold] and [release] (so that frames cross on the way). */
    @Volatile private var held: CopyOnWriteArrayList<Pair<String, JsonObject>>? = null

    fun hold() { held = CopyOnWriteArrayList() }

    fun release() = held?.also { held = null }?.forEach { (from, json) -> relay(from, json) }

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path?.substringBefore('?') == PATH) MockResponse().withWebSocketUpgrade(Connection())
                else MockResponse().setResponseCode(404)
        }
    }

    val url: String get() = "ws://127.0.0.1:${server.port}$PATH"

    fun start(port: Int = 0): SignalServer = apply { server.start(InetAddress.getByName("127.0.0.1"), port) }

    fun stop() {
        dropAll()
        server.shutdown()
    }

    /** Points the app's signalling address at this server. */
    fun pointApp() {
        System.setProperty("endpoint.$HOST", "ws://127.0.0.1:${server.port}")
    }

    fun online(): List<String> = synchronized(lock) { byUser.keys.sorted() }

    /** Closes every connection, as a server restart would. */
    fun dropAll() {
        val all = synchronized(lock) { bySocket.keys.toList() }
        all.forEach { it.close(1001, "going away") }
    }

    /** Sends server_ping to [userId]; false when that user is not connected. */
    fun serverPing(userId: String): Boolean =
        sendTo(userId, JsonObject().apply { addProperty("type", "server_ping"); addProperty("ts", now()) })

    private fun sendTo(userId: String, frame: JsonObject): Boolean {
        val ws = synchronized(lock) { byUser[userId] } ?: return false
        return ws.send(frame.toString())
    }

    private fun broadcast(except: String, frame: JsonObject) {
        val others = synchronized(lock) { byUser.filterKeys { it != except }.values.toList() }
        others.forEach { it.send(frame.toString()) }
    }

    private inner class Connection : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = try {
                JsonParser.parseString(text).asJsonObject
            } catch (_: Exception) {
                return
            }
            val type = json.str("type")
            if (type == "register") {
                register(webSocket, json)
                return
            }
            // Nothing but register is taken from a connection that has not registered.
            val me = synchronized(lock) { bySocket[webSocket] } ?: return
            // The sender is the registered user, whatever the frame says.
            json.addProperty("from", me)
            received += Frame(me, json)
            when (type) {
                "ping" -> webSocket.send(JsonObject().apply { addProperty("type", "pong") }.toString())
                "server_pong" -> Unit
                "lookup_email" -> lookup(webSocket, json.str("email"))
                "presence_query" -> webSocket.send(JsonObject().apply {
                    addProperty("type", "presence_snapshot")
                    add("online", JsonArray().apply { online().forEach { add(it) } })
                }.toString())
                else -> held?.add(me to json) ?: relay(me, json)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            gone(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
    }

    private fun register(webSocket: WebSocket, json: JsonObject) {
        val userId = json.str("from").trim()
        if (userId.isEmpty()) return
        val wanted = json.str("username").ifEmpty { json.str("email") }.trim().lowercase()
        val reply = JsonObject().apply { addProperty("type", "registered") }
        val replaced = synchronized(lock) {
            bySocket[webSocket]?.takeIf { it != userId }?.let { byUser.remove(it) }
            bySocket[webSocket] = userId
            val old = byUser.put(userId, webSocket)?.takeIf { it !== webSocket }
            old?.let { bySocket.remove(it) }
            if (wanted.isNotEmpty()) {
                val owner = nameOwner[wanted]
                if (owner != null && owner != userId) {
                    reply.addProperty("email_ok", false)
                    reply.addProperty("email_error", "Username \"$wanted\" is already taken")
                } else {
                    // A user holds one name: taking a new one frees the old.
                    userName.put(userId, wanted)?.let { if (it != wanted) nameOwner.remove(it) }
                    nameOwner[wanted] = userId
                    reply.addProperty("email_ok", true)
                    reply.addProperty("email_alias", wanted)
                }
            } else {
                reply.addProperty("email_ok", true)
                userName[userId]?.let { reply.addProperty("email_alias", it) }
            }
            old
        }
        // A second connection of the same user takes over; the first is closed.
        replaced?.close(4000, "replaced")
        webSocket.send(reply.toString())
    }

    private fun lookup(webSocket: WebSocket, email: String) {
        val key = email.trim().lowercase()
        val (userId, online) = synchronized(lock) {
            val id = nameOwner[key] ?: key.takeIf { byUser.containsKey(it) || userName.containsKey(it) }
            (id.orEmpty()) to (id != null && byUser.containsKey(id))
        }
        webSocket.send(JsonObject().apply {
            addProperty("type", "lookup_email_result")
            addProperty("email", key)
            addProperty("userId", userId)
            addProperty("online", online)
        }.toString())
    }

    private fun relay(from: String, json: JsonObject) {
        val to = json.str("to")
        if (to.isEmpty()) {
            // Presence without a recipient is for everyone.
            if (json.str("type") == "presence") broadcast(from, json)
            return
        }
        if (sendTo(to, json)) return
        if (json.str("type") == "wake") {
            wakes += from to to
            return
        }
        sendTo(from, JsonObject().apply {
            addProperty("type", "peer_offline")
            addProperty("to", to)
            addProperty("queued", false)
        })
    }

    private fun gone(webSocket: WebSocket) {
        val userId = synchronized(lock) {
            val id = bySocket.remove(webSocket) ?: return
            if (byUser[id] === webSocket) byUser.remove(id) else return
            id
        }
        broadcast(userId, JsonObject().apply {
            addProperty("type", "presence")
            addProperty("from", userId)
            addProperty("status", "OFFLINE")
            addProperty("ts", now())
        })
    }

    private fun JsonObject.str(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        const val HOST = "chat.example"
        const val PATH = "/chat/signal"

        /**
         * Runs the server alone on 127.0.0.1 (port from the first argument, default 8091) until
         * the process is stopped: `mvn -o -q test-compile exec:java -Dexec.mainClass=stubs.SignalServer
         * -Dexec.classpathScope=test`. A run of the app then needs
         * -Dendpoint.chat.example=ws://127.0.0.1:8091.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = SignalServer().start(args.firstOrNull()?.toIntOrNull() ?: 8091)
            println("Signalling stand-in at ${s.url}")
            Thread.currentThread().join()
        }
    }
}
