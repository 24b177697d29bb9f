/*
 * Turns the three signaling flows that PeerPresenceTracker.start() collects into presence updates,
 * choosing the cast and handling by kind, so a value of the wrong type for its kind throws
 * ClassCastException. Signaling messages cover single presence reports, full snapshots and
 * hangups, and a lost connection demotes ONLINE peers.
 */
package app.transport

import app.logging.AppLogger
import app.signal.ConnectionState
import app.signal.HangupMessage
import app.signal.PresenceMessage
import app.signal.PresenceSnapshotMessage
import app.signal.SignalMessage
import kotlinx.coroutines.flow.FlowCollector

// kind: 0 = peer-offline ids, 1 = signaling messages, otherwise connection state changes
internal class PresenceCollector(private val tracker: PeerPresenceTracker, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> PeerPresenceTracker.applyStatus(tracker, value as String, "OFFLINE")
            1 -> when (val m = value as SignalMessage) {
                is PresenceMessage -> PeerPresenceTracker.applyStatus(tracker, m.from, m.status)
                is PresenceSnapshotMessage -> {
                    val now = System.currentTimeMillis()
                    // A snapshot lists the peers currently online; blank ids and "server" are
                    // dropped.
                    val online = m.peers.filter { !it.isNullOrBlank() && it != "server" }.toSet()
                    for (id in online) {
                        tracker.lastUpdateMillis[id] = now
                        // An AWAY peer in the snapshot stays AWAY but gets a fresh timestamp, so
                        // it does not age out.
                        if (tracker.statuses[id] != PresenceStatus.AWAY) tracker.statuses[id] = PresenceStatus.ONLINE
                        tracker.publishPresence(id)
                    }
                    // The key copy lets applyStatus write to statuses while iterating. For
                    // example, statuses {a: ONLINE, b: ONLINE, c: AWAY} with snapshot [a] turns b
                    // OFFLINE and leaves c AWAY.
                    for (id in tracker.statuses.keys.toList()) {
                        if (id !in online && tracker.statuses[id] == PresenceStatus.ONLINE) {
                            PeerPresenceTracker.applyStatus(tracker, id, "OFFLINE")
                        }
                    }
                    AppLogger.logger.debug("Presence snapshot online=${online.size}")
                }
                is HangupMessage -> {
                    tracker.offlineSince[m.from] = System.currentTimeMillis()
                    tracker.activityBus.recordPresence(m.from, PresenceStatus.OFFLINE)
                    PeerPresenceTracker.applyStatus(tracker, m.from, "OFFLINE")
                }
                else -> Unit
            }
            else -> {
                val state = value as ConnectionState
                // Only ONLINE peers are demoted; AWAY ones stay. This path writes statuses
                // directly, so offlineSince and the store are not updated. The warning logs at
                // most every 30 s: it logs at t=0 and t=31 s but not at t=20 s.
                if (state == ConnectionState.DISCONNECTED || state == ConnectionState.FAILED) {
                    val now = System.currentTimeMillis()
                    if (now - PeerPresenceTracker.lastDemoteLogMillis > 30_000L) {
                        PeerPresenceTracker.lastDemoteLogMillis = now
                        AppLogger.logger.warn("Signaling disconnected – demote ONLINE peers")
                    }
                    val st = tracker.statuses
                    for (id in st.keys.toList()) {
                        if (st[id] == PresenceStatus.ONLINE) {
                            st[id] = PresenceStatus.OFFLINE
                            tracker.lastUpdateMillis[id] = now
                            tracker.publishPresence(id)
                        }
                    }
                }
            }
        }
    }
}
