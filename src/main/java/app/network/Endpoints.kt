package app.network

import java.net.URI

/**
 * The addresses of the outside servers. Each default is the address that the code names; the
 * setting `endpoint.<host>` (a system property, e.g. `endpoint.updates.example=http://127.0.0.1:8090`)
 * points that host at another server, such as the stand-ins of stubs/servers on this machine.
 */
object Endpoints {
    @JvmStatic
    fun url(address: String): String {
        val host = try { URI(address).host } catch (_: Exception) { null } ?: return address
        val base = System.getProperty("endpoint.$host")?.trimEnd('/') ?: return address
        return base + address.substringAfter(host)
    }
}
