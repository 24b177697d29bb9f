// Stand-in for the app's outside HTTP servers (licence/TURN credentials, hello, FCM token
// registration, diagnostics, feedback, and the update server), written from the app's requests and
// replies. One server on 127.0.0.1 serves all their paths; pointApp() sets the app's endpoint.<host>
// settings to it. The licence server always refuses. The update server serves the files of a folder
// (version.json and the file it names). The other endpoints accept and keep what they are sent.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class HttpStandIns(private val updateFiles: File) {
    /** One request that an accepting endpoint kept. */
    data class Received(val path: String, val headers: Map<String, String>, val body: String)

    val received = CopyOnWriteArrayList<Received>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/chat/api/turn-credentials.php") { ex ->
            keep(ex)
            reply(ex, 403, """{"ok":false,"error":"License not recognised"}""")
        }
        for (path in listOf("hello.php", "fcm-register.php", "diag.php", "feedback.php")) {
            server.createContext("/chat/api/$path") { ex ->
                keep(ex)
                reply(ex, 200, """{"ok":true}""")
            }
        }
        server.createContext("/files/") { ex ->
            val file = File(updateFiles, ex.requestURI.path.removePrefix("/files/"))
            if (ex.requestMethod == "GET" && file.isFile && file.parentFile == updateFiles) {
                ex.sendResponseHeaders(200, file.length())
                ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                reply(ex, 404, "")
            }
        }
    }

    fun start(): HttpStandIns = apply { server.start() }

    fun stop() = server.stop(0)

    /** Points every host of these servers at this stand-in. */
    fun pointApp() {
        for (host in HOSTS) System.setProperty("endpoint.$host", baseUrl)
    }

    /** The requests kept for [path] (e.g. "/chat/api/feedback.php"). */
    fun at(path: String) = received.filter { it.path == path }

    private fun keep(ex: HttpExchange) {
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        received += Received(ex.requestURI.path, headers, ex.requestBody.readBytes().toString(Charsets.UTF_8))
    }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    companion object {
        val HOSTS = listOf(
            "service.example", "chat-backend.example", "push-backend.example",
            "chatservice.example", "feedback.example", "updates.example",
        )
    }
}
