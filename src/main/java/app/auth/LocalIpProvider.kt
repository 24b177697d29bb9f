/*
 * Walks each network interface that is up and not loopback, gathers its IPv4 addresses, drops
 * loopback, link-local and repeated ones, and gives an empty list when enumeration throws.
 */
package app.auth

import java.net.Inet4Address
import java.net.NetworkInterface

/** The IPv4 addresses of this device's up, non-loopback network interfaces. */
class LocalIpProvider {
    fun localIpv4(): List<String> = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .filterIsInstance<Inet4Address>()
            .filter { !it.isLoopbackAddress && !it.isLinkLocalAddress }
            .mapNotNull { it.hostAddress }
            .distinct()
    } catch (e: Exception) {
        emptyList()
    }
}
