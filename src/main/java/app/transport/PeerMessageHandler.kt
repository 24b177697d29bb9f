/*
 * Handles values from the IP transport in two modes chosen by kind. For kind 0, a peer id and
 * payload pair is mapped to its channel peer id, unwrapped from an envelope when possible, checked
 * against the local user id, and pushed into reconnectSignal. For any other kind, a map of peer
 * connectivity flags is turned into a ConnectionState that is stored only when it differs from the
 * current one.
 */
package app.transport

import app.logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class PeerMessageHandler(
    private val service: IpTransport,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 requires a Pair of a String peer id and a ByteArray payload.
                val (peerId, payload) = value as Pair<String, ByteArray>
                // Uses the id mapped in peerChannels when one exists; otherwise from is the raw
                // peerId, whether or not that id is reserved.
                val from = service.peerChannels[peerId] ?: if (peerId in IpTransport.reservedPeerIds) {
                    service.peerChannels[peerId] ?: peerId
                } else peerId
                if (from != peerId) {
                    AppLogger.logger.info("RX peer rewrite $peerId → $from")
                }
                val unwrapped = WireFormat.unwrapEnvelope(payload)
                if (unwrapped != null) {
                    val myId = service.webRtc.localUserId
                    val recipient = unwrapped.recipientUserId
                    // Drops the message only when both ids are non-blank and differ even ignoring
                    // case. For example, a recipient of "ABC" passes when myId is "abc", and a
                    // blank recipient is always accepted.
                    if (!myId.isBlank() && !recipient.isBlank() &&
                        recipient != myId && !recipient.equals(myId, ignoreCase = true)
                    ) {
                        AppLogger.logger.warn(
                            "DROP misrouted message from $from – intended for $recipient, I am $myId"
                        )
                        return
                    }
                    val body = unwrapped.body
                    AppLogger.logger.debug("RX routed ok to=$recipient from=$from size=${body.size}")
                    // Only the unwrapped body is forwarded, tagged as IP_WIFI, under the rewritten
                    // sender id.
                    service.reconnectSignal.tryEmit(IncomingMessage(from, body, ChannelType.IP_WIFI))
                } else {
                    // A payload that is not an envelope is passed on unchanged, with no recipient
                    // check.
                    service.reconnectSignal.tryEmit(IncomingMessage(from, payload, ChannelType.IP_WIFI))
                }
            }
            else -> {
                val peers = value as Map<String, Boolean>
                // connected is true if any flag is true. bestPeer is the first true entry in the
                // map's iteration order, so {a=false, b=true} gives b, and an empty map gives not
                // connected with no peer.
                val connected = peers.values.any { it }
                val bestPeer = peers.entries.firstOrNull { it.value }?.key
                val channel: ChannelType
                val quality: String?
                if (connected) {
                    // The network channel and its quality are detected only while some peer is
                    // connected; otherwise the state becomes NONE with no quality.
                    val detected = service.detectNetworkChannel()
                    channel = detected.first
                    quality = detected.second
                } else {
                    channel = ChannelType.NONE
                    quality = null
                }
                val newState = ConnectionState(channel, bestPeer, connected, quality)
                // Compared by equals, so a repeated identical map neither rewrites nor logs the
                // state.
                if (service.connectionState.value != newState) {
                    service.connectionState.value = newState
                    AppLogger.logger.info("IP state ready=$connected peer=$bestPeer channel=$channel quality=$quality")
                }
            }
        }
    }
}
