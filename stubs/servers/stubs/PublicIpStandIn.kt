// Stand-in for the public-IP lookup service that PublicIpFetcher asks (AuthUseCase.LOOKUP_URL),
// written from the app's request: a GET answered with the caller's address as plain text. It
// answers with the address it is given, as the service would for a device behind that address.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class PublicIpStandIn(@Volatile var answer: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { ex ->
            val bytes = answer.toByteArray(Charsets.UTF_8)
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): PublicIpStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    /** Points the app's lookup address (host publicip.example) at this stand-in. */
    fun pointApp() {
        System.setProperty("endpoint.publicip.example", "http://127.0.0.1:${server.address.port}")
    }
}
