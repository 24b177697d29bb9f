/*
 * Checks whether the TURN host accepts TCP connections. The check runs on the IO dispatcher
 * through TurnTcpCheck, which reads and updates the cache fields and the reachable flow held here.
 */
package app.transport

import app.data.session.LicenseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow

class TurnProbe(private val turnCredentialRepository: LicenseManager) {
    /**
     * Holds the last probe result and the time of the last probe, which TurnTcpCheck uses to skip
     * repeat probes.
     */
    val cachedReachable = AtomicReference<Boolean?>(null)
    val lastCheckMillis = AtomicLong(0)

    /** The latest probe result, for those that follow it; null before the first probe. */
    val reachable = MutableStateFlow<Boolean?>(null)

    suspend fun checkTcpReachable(force: Boolean = false): Boolean {
        val host = turnCredentialRepository.turnHost.value
        return withContext(Dispatchers.IO) { TurnTcpCheck(this@TurnProbe, force, host, 3478).run() }
    }

    internal fun isReachable(host: String, port: Int): Boolean =
        try {
            // Connects with a 2000 ms timeout and closes the socket at once. Any failure,
            // including a timeout or an unresolved host, yields false.
            Socket().use { it.connect(InetSocketAddress(host, port), 2000) }
            true
        } catch (_: Exception) {
            false
        }
}
