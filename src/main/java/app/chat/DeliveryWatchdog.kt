package app.chat

import app.contacts.ContactRepository
import app.contacts.MessageRepository
import app.logging.AppLogger
import app.transport.PeerTransport
import app.transport.WireFormat
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Recovery poller for messages still marked undelivered.
 *
 * Each pass re-sends pending messages to peers that are currently reachable and
 * wakes unreachable peers instead of sending to them. Three sends in a row to the
 * same peer without the streak being reset drop its stale data channel.
 */
class DeliveryWatchdog(
    private val messageRepository: MessageRepository,
    private val contactRepository: ContactRepository,
    private val transportManager: PeerTransport,
) {
    /**
     * Serializes whole passes, so the plain sets and the counters are never touched by two passes
     * at once.
     */
    private val mutex = Mutex()

    // Ids of messages whose send is currently in progress.
    private val wokenPeers = mutableSetOf<String>()

    // Per-message last live-send time; no re-send within [ackTimeoutMs].
    private val lastSentAt = ConcurrentHashMap<String, Long>()
    private val lastSkipAt = ConcurrentHashMap<String, Long>()

    // PeerId -> sends without ACK. At 3 → drop the stale data channel.
    private val sendStreaks = ConcurrentHashMap<String, Int>()

    private val ackTimeoutMs = 1_200L
    private val skipCooldownMs = 3_000L

    fun attach() {
        transportManager.session = { sweepQueue() }
        AppLogger.info("DeliveryWatchdog attached")
    }

    suspend fun sweepQueue() {
        mutex.withLock {
            val startedAt = System.currentTimeMillis()
            val pending = messageRepository.getUndeliveredMessages()
                .sortedBy { it.timestamp }
            if (pending.isEmpty()) {
                return@withLock
            }

            val wokenThisPass = mutableSetOf<String>()
            var sent = 0
            var skipped = 0
            for (msg in pending) {
                // Skips a message whose send has not finished yet.
                if (msg.id in wokenPeers) continue

                val contact = contactRepository.dao.findById(msg.contactId)
                val peerId = WireFormat.firstUserId(contact?.transportId, contact?.id)
                // A missing contact or peer id counts as skipped and wakes nobody.
                if (peerId == null) {
                    skipped++
                    continue
                }

                val now = System.currentTimeMillis()

                // Unreachable peers are skipped and woken instead of sent to.
                if (!transportManager.ip.isPeerReachable(peerId)) {
                    skipped++
                    skipPeer(peerId, now, wokenThisPass)
                    continue
                }

                val lastSent = lastSentAt[msg.id] ?: 0L
                // Example: sent at 10_000, a pass at 11_000 skips it (1_000 < 1_200), one at
                // 11_200 re-sends. Unsent messages default to 0 and always pass.
                if (now - lastSent < ackTimeoutMs) continue

                wokenPeers.add(msg.id)
                try {
                    // Stamped before sending, so a failed or throwing send also waits out the
                    // timeout.
                    lastSentAt[msg.id] = now
                    val result = transportManager.trySendLive(peerId, msg.encryptedPayload)
                    // A failed send wakes the peer like an unreachable one and leaves its streak
                    // unchanged.
                    if (result.isFailure) {
                        skipped++
                        skipPeer(peerId, now, wokenThisPass)
                    } else {
                        sent++
                        val streak = (sendStreaks[peerId] ?: 0) + 1
                        sendStreaks[peerId] = streak
                        AppLogger.info("Queue send OK ${msg.id} -> $peerId (await ACK) streak=$streak")
                        // The third successful send in a row drops the channel and restarts the
                        // streak at 0. Each call is guarded on its own so one throwing does
                        // not block the other or end the pass.
                        if (streak >= 3) {
                            AppLogger.warn("No ACK from $peerId \u2013 drop stale DC")
                            try {
                                transportManager.ip.webRtc.dropChannel(peerId)
                            } catch (_: Exception) {}
                            try {
                                transportManager.reconnectPeer(peerId)
                            } catch (_: Exception) {}
                            sendStreaks[peerId] = 0
                        }
                    }
                } catch (e: Exception) {
                    // Counted as skipped without waking the peer.
                    AppLogger.error("Queue send ${msg.id}", emptyArray<Any?>(), e)
                    skipped++
                } finally {
                    wokenPeers.remove(msg.id)
                }
            }

            val elapsed = System.currentTimeMillis() - startedAt
            // Passes with nothing sent or skipped that finish within 400 ms are not logged.
            if (sent > 0 || skipped > 0 || elapsed > 400L) {
                AppLogger.info(
                    "Queue pass sent=$sent skipped=$skipped pending=${pending.size} " +
                        "woken=$wokenThisPass ${elapsed}ms",
                )
            }
            if (elapsed > 800L) {
                AppLogger.warn("HANGCHK queue SLOW ${elapsed}ms pending=${pending.size}")
            }
        }
    }

    /** Wakes a skipped peer at most once per pass and once per [skipCooldownMs]. */
    private fun skipPeer(peerId: String, now: Long, wokenThisPass: MutableSet<String>) {
        if (peerId in wokenThisPass) return
        val lastSkip = lastSkipAt[peerId] ?: 0L
        // Example: woken at 5_000, a skip at 7_000 is ignored (2_000 < 3_000), one at 8_000 wakes
        // again.
        if (now - lastSkip < skipCooldownMs) return
        lastSkipAt[peerId] = now
        wokenThisPass.add(peerId)
        try {
            // Wake errors are ignored so the pass continues.
            transportManager.reconnectPeer(peerId)
        } catch (_: Exception) {}
        AppLogger.info("Queue skip $peerId \u2013 wake + next message")
    }
}
