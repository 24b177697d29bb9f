/*
 * Observes signaling connection changes through a ConnectionStateCollector, seeded with whether
 * signaling is connected right now.
 */
package app.rtc

import app.flow.ConnectionStateCollector
import kotlin.jvm.internal.Ref

suspend fun PeerConnectionManager.startSignalingRefresh() {
    val wasConnected = Ref.BooleanRef()
    wasConnected.element = signalingClient.isConnected
    signalingClient.connectionState.collect(ConnectionStateCollector(wasConnected, 6, this))
}
