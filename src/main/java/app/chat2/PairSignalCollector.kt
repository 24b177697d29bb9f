/*
 * Routes several flows into PairingViewModel state through a single FlowCollector whose behaviour
 * is chosen by the kind number. Kind 0 takes an IP invite, 1 re-evaluates submit state, 2 handles
 * signaling messages, 3 handles data-channel open states, 4 reports ICE states, and any other kind
 * treats the value as the busy flag. Each value is cast unchecked to the type its kind expects, so
 * a collector must be attached to a flow of matching type, or emit throws a ClassCastException.
 * Repository writes for received invites, accepts and declines are best effort and never stop the
 * state updates.
 */
package app.chat2

import app.domain.notify.IpPairIncoming
import app.logging.AppLogger
import app.signal.PairAcceptMessage
import app.signal.PairInviteMessage
import app.signal.PairRejectMessage
import app.signal.SignalMessage
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class PairSignalCollector(
    private val viewModel: PairingViewModel,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val incoming = value as IpPairIncoming
                AppLogger.e(
                    "Incoming IP invite from ${incoming.request.displayName}",
                )
                viewModel.errorState.value = incoming
                viewModel.statusState.value =
                    "Invite from ${incoming.request.displayName} – Accept or Decline"
            }
            1 -> {
                viewModel.updateCanSubmit()
            }
            2 -> {
                handleSignal(value as SignalMessage)
            }
            3 -> {
                handleChannelStates(value as Map<String, Boolean>)
            }
            4 -> {
                // The summary is shown only while no session is open and the status still mentions
                // waiting for the DataChannel or an applied answer, so other messages are not
                // overwritten. For example, {a=true, b=false} gives "Answer applied. ICE: a:true,
                // b:false – waiting for DataChannel…". That text itself contains "Answer applied",
                // so later ICE updates keep replacing it.
                val states = value as Map<String, Boolean>
                val busy = viewModel.sessionBusyState.value
                if (states.isNotEmpty() && !busy) {
                    val summary =
                        states.entries.joinToString {
                            "${it.key}:${it.value}"
                        }
                    val current = viewModel.statusState
                    val cur = current.value
                    if (
                        cur.contains(
                            "Waiting for DataChannel",
                        ) ||
                        cur.contains(
                            "Answer applied",
                        )
                    ) {
                        current.value =
                            "Answer applied. ICE: $summary – waiting for DataChannel…"
                    }
                }
            }
            else -> {
                // Any kind other than 0 to 4 must emit Boolean values.
                val b = value as Boolean
                viewModel.busyState.value = b
            }
        }
    }

    private suspend fun handleSignal(
        signal: SignalMessage,
    ) {
        when (signal) {
            is PairInviteMessage -> {
                AppLogger.e(
                    "Signaling pair_invite " +
                        "from ${signal.from} " +
                        "name=${signal.displayName}",
                )
                // The pending invite and status are set before persistence, so the UI shows the
                // invite even if saving it fails.
                viewModel.pendingInviteState.value = signal
                viewModel.statusState.value =
                    "Invite from ${signal.displayName} – Accept or Decline"
                try {
                    val avatar =
                        signal.avatarBase64
                    // The stored payload holds the keys sdp, pk, fp, name and avatar. A missing
                    // avatar is stored as an empty string.
                    val payload =
                        JSONObject()
                            .put("sdp", signal.sdp)
                            .put(
                                "pk",
                                signal.publicKey,
                            )
                            .put(
                                "fp",
                                signal.fingerprint,
                            )
                            .put(
                                "name",
                                signal.displayName,
                            )
                            .put(
                                "avatar",
                                avatar ?: "",
                            )
                            .toString()
                    viewModel.inviteRepository.
                        receivePairInvite(
                            signal.from,
                            signal.displayName,
                            payload,
                        )
                } catch (e: Exception) {
                    // A persistence failure is logged and the invite stays pending in memory.
                    AppLogger.i(
                        "persist received pair invite",
                        e,
                    )
                }
            }
            is PairAcceptMessage -> {
                AppLogger.e(
                    "Signaling pair_accept " +
                        "from ${signal.from}",
                )
                // Failure to record the accept is ignored, so connectToPeer still runs.
                try {
                    viewModel.inviteRepository.
                        acceptInviteSilently(
                            signal.from,
                        )
                } catch (_: Exception) {
                    // Best-effort.
                }
                viewModel.connectToPeer(signal)
            }
            is PairRejectMessage -> {
                viewModel.statusState.value =
                    "Invite declined: " +
                        "${signal.reason}"
                // The sent invite is marked DECLINED with the current time. connectingState is
                // cleared even if this update throws.
                try {
                    viewModel.inviteRepository.dao.
                        updateSentPairStatus(
                            signal.from,
                            "DECLINED",
                            System.currentTimeMillis(),
                        )
                } catch (_: Exception) {
                    // Best-effort.
                }
                viewModel.connectingState.value =
                    false
            }
            else -> {}
        }
    }

    private suspend fun handleChannelStates(
        states: Map<String, Boolean>,
    ) {
        // The session counts as open when any channel reports true. sessionBusyState then
        // suppresses the kind 4 ICE summaries.
        val isOpen = states.values.any { it }
        viewModel.sessionBusyState.value = isOpen
        if (isOpen) {
            // This takes the first open entry in map iteration order.
            val activePeerId =
                states.entries.firstOrNull {
                    it.value
                }?.key
            // Prefer the known contact peer id; placeholder ids never become contact keys.
            val contactPeerId =
                viewModel.peerId
                    ?.takeUnless {
                        // viewModel.peerId is rejected when blank or a placeholder. The active-id
                        // fallback is checked only against placeholders. For example, peerId
                        // "manual-offer" with active "peer-x" gives contactPeerId "peer-x".
                        it.isBlank() ||
                            it in listOf("manual-offer", "remote-peer")
                    }
                    ?: activePeerId?.takeUnless {
                        it in listOf("manual-offer", "remote-peer")
                    }
            if (
                activePeerId != null &&
                contactPeerId != null
            ) {
                // Keep active session key resolvable to contact key.
                val tm = viewModel.transportManager
                // Both the session id and the contact id are registered to resolve to the contact
                // id, so either key reaches the same peer.
                tm.registerPeerAlias(
                    activePeerId,
                    contactPeerId,
                )
                tm.registerPeerAlias(
                    contactPeerId,
                    contactPeerId,
                )
            }
            // When no contact id qualifies, the raw active id is used, even a placeholder such as
            // "remote-peer", and no aliases are registered.
            val keyForContact =
                contactPeerId ?: activePeerId
            val contactKey =
                viewModel.createIpContact(
                    keyForContact,
                )
            // A non-null contact key is published and the status says the contact was saved.
            // Otherwise only the open channel is reported.
            if (contactKey != null) {
                viewModel.connectedKeyState.value =
                    contactKey
                viewModel.statusState.value =
                    "IP channel OPEN – " +
                        "contact saved. Open chat from list."
            } else {
                viewModel.statusState.value =
                    "IP channel OPEN – " +
                        "you can chat over " +
                        "the network"
            }
        }
    }
}
