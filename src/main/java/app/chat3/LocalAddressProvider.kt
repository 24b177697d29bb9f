/*
 * Lists the device's non-loopback IPv4 addresses as text by walking every network interface that
 * is up and not a loopback interface.
 */
package app.chat3

import android.content.Context

import java.net.Inet4Address
import java.net.NetworkInterface

class LocalAddressProvider(
    private val context: Context,
) {
    fun getLocalIpv4Addresses(): List<String> {
        val set =
            buildList {
                // Any exception while enumerating is swallowed, so the result keeps addresses
                // added before the failure and may be empty.
                try {
                    NetworkInterface.getNetworkInterfaces()?.toList()?.forEach { networkInterface ->
                        if (!networkInterface.isUp || networkInterface.isLoopback) return@forEach
                        networkInterface.inetAddresses.toList().forEach { address ->
                            if (address is Inet4Address && !address.isLoopbackAddress) {
                                address.hostAddress?.let { add(it) }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
        // An address reported by several interfaces appears once.
        return set.distinct()
    }
}
