/*
 * Handles traffic and state changes on one WebRTC data channel, working entirely through the
 * shared PeerConnectionManager maps and flows. Incoming bytes are sorted by prefix into keepalive
 * control frames, chunked frames stitched together across calls in pendingOffers, and ICE
 * candidate frames; anything else, including a control frame that fails to parse, goes out on
 * frameEvents. State changes publish the open flag, reset per-peer retry bookkeeping on open, and
 * otherwise mark the peer away and may schedule ICE recovery.
 */
package app.rtc

import app.logging.AppLogger
import app.transport.PresenceStatus
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class PeerDataChannelObserver(
    val manager: PeerConnectionManager,
    val dataChannel: DataChannel,
    val peerId: String,
) : DataChannel.Observer {
    override fun onMessage(buffer: DataChannel.Buffer?) {
        buffer ?: return
        // Copying the remaining bytes moves the buffer position to its end, so later steps read
        // only data.
        val size = buffer.data.remaining()
        val data = ByteArray(size)
        buffer.data.get(data)

        // The manager's mapping for this channel wins over the constructor's peerId.
        val resolvedPeerId = manager.channelPeerIds[dataChannel] ?: peerId
        val rawPing = manager.prefixBytes
        // A control frame needs the whole prefix plus at least one more byte; with a 4-byte
        // prefix, a 5-byte frame qualifies and its fifth byte is the type.
        val isRawControl =
            size >= rawPing.size + 1 &&
                rawPing.indices.all { idx ->
                    data[idx] == rawPing[idx]
                }
        if (isRawControl) {
            val now = System.currentTimeMillis()
            val controlType = if (size > rawPing.size) data[rawPing.size] else 0.toByte()
            try {
                manager.peerActivityBus.recordPresence(resolvedPeerId, PresenceStatus.ONLINE)
            } catch (ignored: Exception) {
            }
            val pong = manager.pingMarker
            val ack = manager.ackMarker
            // Types other than the ping and ack markers are dropped after the presence update.
            when (controlType) {
                pong -> {
                    // ping received: answer with an ack on the peer's open channel
                    val channel = manager.dataChannels[resolvedPeerId]
                    if (channel != null) {
                        // Only an open channel is answered; send errors are logged, not rethrown.
                        try {
                            if (channel.state() == DataChannel.State.OPEN) {
                                channel.send(
                                    DataChannel.Buffer(
                                        ByteBuffer.wrap(
                                            manager.buildPingPayload(ack),
                                        ),
                                        true,
                                    ),
                                )
                            }
                        } catch (e: Exception) {
                            AppLogger.error("keepalive pong failed $resolvedPeerId", e = e)
                        }
                    }
                }
                ack -> {
                    // ack received — update time only
                    manager.lastSeenTimes[resolvedPeerId] = now
                }
            }
            return
        }

        manager.lastRxTimes[resolvedPeerId] = System.currentTimeMillis()
        manager.lastOfferTimes[resolvedPeerId] = System.currentTimeMillis()
        val isAnswerFrame = PeerConnectionManager.hasOsc3Magic(data)
        // Frames with the magic but under 12 bytes skip reassembly and fall through to the later
        // checks.
        val isAnswer = isAnswerFrame && size >= 12
        if (isAnswer) {
            // Chunk header: bytes 4-7 message id, 8-9 chunk index, 10-11 chunk count
            val msgId =
                ((data[4].toInt() and 0xFF) shl 24) or
                    ((data[5].toInt() and 0xFF) shl 16) or
                    ((data[6].toInt() and 0xFF) shl 8) or
                    (data[7].toInt() and 0xFF)
            // Example: header bytes 00 02 00 05 give chunkIdx 2 of totalChunks 5.
            val chunkIdx = ((data[8].toInt() and 0xFF) shl 8) or (data[9].toInt() and 0xFF)
            val totalChunks = ((data[10].toInt() and 0xFF) shl 8) or (data[11].toInt() and 0xFF)
            // Bad headers are dropped silently; the cap keeps one message at no more than 10,000
            // parts.
            if (totalChunks <= 0 || totalChunks > 10_000 || chunkIdx < 0 || chunkIdx >= totalChunks) return

            val payload = data.copyOfRange(12, size)
            // Keying by peer and message id lets two peers reuse an id without mixing chunks.
            val key = "$resolvedPeerId|$msgId"
            val pendingOffers = manager.pendingOffers
            val pending =
                pendingOffers.getOrPut(key) {
                    ChunkBuffer(totalChunks, HashMap())
                }
            // A repeated index overwrites its earlier payload instead of counting twice.
            pending.parts[chunkIdx] = payload
            // Assembly starts once the number of distinct indexes reaches this frame's
            // totalChunks, and joins the parts in index order.
            if (pending.parts.size >= totalChunks) {
                val full = ByteArrayOutputStream()
                for (i in 0 until totalChunks) {
                    val chunk = pending.parts[i]
                    if (chunk == null) {
                        AppLogger.warn("Missing chunk $i/$totalChunks from $resolvedPeerId")
                        return
                    }
                    full.write(chunk)
                }
                // Removing the entry before emitting means a late duplicate chunk starts a fresh
                // buffer instead of emitting again.
                pendingOffers.remove(key)
                val fullBytes = full.toByteArray()
                AppLogger.info("WebRTC reassembled $totalChunks chunks from $resolvedPeerId size=${fullBytes.size}")
                manager.frameEvents.tryEmit(resolvedPeerId to fullBytes)
            }
            // Drop partial messages that the filter judges stale
            val now = System.currentTimeMillis()
            // This runs after every stored chunk, complete or not, so stale buffers from any peer
            // are pruned here.
            pendingOffers.entries.removeIf(StaleEntryFilter(now))
            return
        }

        val answerPrefixBytes = manager.answerPrefixBytes
        // ICE frames need the prefix plus at least two bytes of JSON text.
        val isRecognizedControl =
            size >= answerPrefixBytes.size + 2 &&
                answerPrefixBytes.indices.all { idx -> data[idx] == answerPrefixBytes[idx] }
        if (isRecognizedControl) {
            try {
                // Missing JSON fields become empty strings or 0 through optString and optInt.
                val json =
                    JSONObject(
                        String(
                            data,
                            answerPrefixBytes.size,
                            size - answerPrefixBytes.size,
                            Charsets.UTF_8,
                        ),
                    )
                val candidate =
                    IceCandidate(
                        json.optString("sdpMid"),
                        json.optInt("sdpMLineIndex"),
                        json.optString("candidate"),
                    )
                manager.peerConnections[resolvedPeerId]?.addIceCandidate(candidate)
                AppLogger.info("ICE trickle applied from DC peer=$resolvedPeerId")
                return
            } catch (e: Exception) {
                // An unparsable control frame is passed on as a plain frame
                AppLogger.error("ICE control parse failed", e = e)
            }
        }

        manager.frameEvents.tryEmit(resolvedPeerId to data)
    }

    override fun onStateChange() {
        val resolvedPeerId = manager.channelPeerIds[dataChannel] ?: peerId
        val open = dataChannel.state() == DataChannel.State.OPEN
        AppLogger.info("DataChannel $resolvedPeerId state=${dataChannel.state()}")
        // Builds a new map with this peer's entry replaced and assigns it back to value.
        manager.peerOpenState.value = manager.peerOpenState.value + (resolvedPeerId to open)
        if (open) {
            // On open, the peer's pending ack, retry, failure, cooldown, offer and takeover
            // records are cleared and the peer is added to desiredPeers.
            manager.pendingAcks.remove(resolvedPeerId)
            manager.retryAfterTimes.remove(resolvedPeerId)
            manager.lastOfferTimes[resolvedPeerId] = System.currentTimeMillis()
            manager.lastRxTimes.putIfAbsent(resolvedPeerId, System.currentTimeMillis())
            manager.failureCounts.remove(resolvedPeerId)
            manager.cooldownUntil.remove(resolvedPeerId)
            manager.promoteNextFromFifo(resolvedPeerId)
            manager.manualQrActive = false
            manager.offerSentAt.remove(resolvedPeerId)
            manager.offerStartTimes.remove(resolvedPeerId)
            manager.readyNudgeTimes.remove(resolvedPeerId)
            manager.takeoverPeers.remove(resolvedPeerId)
            manager.desiredPeers.add(resolvedPeerId)
            manager.lastRxTimes[resolvedPeerId] = System.currentTimeMillis()
            manager.lastSeenTimes[resolvedPeerId] = System.currentTimeMillis()
            manager.startKeepAlive()
            try {
                manager.peerActivityBus.recordPresence(resolvedPeerId, PresenceStatus.ONLINE)
            } catch (ignored: Exception) {
            }
        } else {
            try {
                manager.peerActivityBus.recordPresence(resolvedPeerId, PresenceStatus.AWAY)
            } catch (ignored: Exception) {
            }
            // Any non-open state of a peer other than the two manual slots ends manual QR mode.
            if (manager.manualQrActive && resolvedPeerId != "manual-offer" && resolvedPeerId != "remote-peer") {
                manager.manualQrActive = false
            }
            // Only trigger recovery for peers that still need a connection
            if (manager.needsConnection(resolvedPeerId)) {
                // Recovery waits 5 seconds in the foreground and 8 in the background.
                manager.scheduleIceRecovery(
                    "dc-${dataChannel.state()}",
                    delaySeconds = if (manager.appInForeground) 5L else 8L,
                )
            }
        }
    }

    override fun onBufferedAmountChange(previousAmount: Long) = Unit
}
