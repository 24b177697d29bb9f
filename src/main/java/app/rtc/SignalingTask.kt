/*
 * Runnable for PeerConnectionManager's scheduler with two jobs: kind 0 clears a lingering
 * manual-QR flag, any other kind runs ICE recovery. Recovery walks a snapshot of peer ids,
 * skipping the two fixed manual ids and peers with an open channel, disposes offers stuck past
 * staleOfferMs and re-offers the rest. Whatever happens, it then schedules a PeerManagerTask of
 * kind 2 for 120 seconds later.
 */
package app.rtc

import app.logging.AppLogger
import org.webrtc.PeerConnection
import java.util.concurrent.TimeUnit

internal class SignalingTask(
    private val owner: PeerConnectionManager,
    private val reason: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val r = reason
                if (owner.manualQrActive) {
                    // The age is only logged; the flag is cleared regardless.
                    val age = System.currentTimeMillis() - owner.manualQrStartedAt.get()
                    AppLogger.warn("manualQrInProgress auto-clear after ${age}ms ($r)")
                    owner.manualQrActive = false
                }
            }
            else -> {
                val r = reason
                val pm = owner
                try {
                    pm.prepareRecovery()
                    // prepareRecovery runs before this check, so it happens even when the pass is
                    // skipped.
                    if (!pm.signalingClient.connected) {
                        AppLogger.warn("ICE recovery skip after $r – signaling not connected yet")
                        return
                    }
                    pm.lastRecoveryAt.set(System.currentTimeMillis())
                    AppLogger.info("ICE recovery after $r – re-offer closed peers")
                    // Iterating a copy of the keys keeps the loop valid if disposePeer or
                    // connectTo change the map.
                    pm.peerConnections.keys.toList().forEach { id ->
                        if (id == "manual-offer" || id == "remote-peer") return@forEach
                        if (pm.isChannelOpen(id)) return@forEach
                        // Any exception from signalingState is treated as an unknown state, null,
                        // which falls through to a re-offer.
                        val stale = try {
                            pm.peerConnections[id]?.signalingState()
                        } catch (e: Exception) {
                            null
                        }
                        // With no recorded send time offeredAt is 0, so any half-open state counts
                        // as stale. Example: staleOfferMs 30000 and a HAVE_LOCAL_OFFER sent 45000
                        // ms ago is disposed and re-offered; sent 10000 ms ago it is left waiting.
                        val offeredAt = pm.offerSentAt[id] ?: 0L
                        val ageMs = System.currentTimeMillis() - offeredAt
                        val haveLocal = stale == PeerConnection.SignalingState.HAVE_LOCAL_OFFER ||
                            stale == PeerConnection.SignalingState.HAVE_REMOTE_OFFER
                        if (haveLocal && ageMs >= pm.staleOfferMs) {
                            AppLogger.warn("ICE recovery clearing stuck $id $stale age=${ageMs}ms")
                            pm.disposePeer(id)
                        } else if (stale == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
                            AppLogger.info("ICE recovery wait existing offer $id age=${ageMs}ms")
                            return@forEach
                        }
                        AppLogger.info("Signaling re-offer to $id after $r")
                        pm.connectTo(id, false)
                    }
                } finally {
                    // The follow-up task is scheduled even when recovery was skipped or failed
                    pm.scheduler.schedule(PeerManagerTask(pm, 2), 120L, TimeUnit.SECONDS)
                }
            }
        }
    }

}
