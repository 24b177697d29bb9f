/*
 * Refreshes transport state and publishes status every ten seconds while the scope is active. With
 * the data channel off, it only sets an OFF ConnectionState. Otherwise it refreshes nearby state
 * when Bluetooth nearby is enabled, then refreshes IP state, probes TURN reachability and
 * publishes the result. Any exception is logged and the loop continues.
 */
package app.transport

import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PollLoop(private val service: PeerTransport) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(10_000)
            if (!service.transportPreference.isDataChannelEnabled()) {
                service._status.value =
                    ConnectionState(ChannelType.NONE, null, false, detail = "IP data channel OFF")
                continue
            }
            try {
                if (service.transportPreference.isNearbyBluetoothEnabled()) service.nearby.refreshState()
                service.ip.refreshState()
                // Without force, this returns the cached result while it is still inside its
                // freshness window.
                val turnOk = service.turnReachability.checkTcpReachable()
                service.publishStatus(turnOk)
            } catch (e: Exception) {
                AppLogger.logger.error("poll failed", e)
            }
        }
    }
}
