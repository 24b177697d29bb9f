/*
 * Gets the local identity and network details ready for IP pairing, then starts the pairing
 * listener. run first makes sure identity keys exist and stores the fingerprint and the base64
 * public key on the view model, then derives the local peer id from the fingerprint. Next it
 * collects IPv4 addresses for the QR payload and fetches the public IP on the IO dispatcher. It
 * launches the accept loop at most once and ends by writing a status line built from the state it
 * has just filled in.
 */
package app.chat2

import androidx.lifecycle.viewModelScope
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.Inet4Address
import java.net.NetworkInterface

internal class IpAddressPublisher(
    private val viewModel: PairingViewModel,
) {
    suspend fun run() {
        val publicIp = viewModel.peerState
        val status = viewModel.statusState
        val owner = viewModel.fidoKeyManager
        if (!MessageLockManager.hasIdentityKey(owner)) {
            MessageLockManager.ensureIdentityKeys(owner)
        }
        if (!MessageLockManager.hasIdentityKey(owner)) {
            // Retry once if the keys are still missing.
            MessageLockManager.ensureIdentityKeys(owner)
        }
        // If the fingerprint lookup fails, the literal "unknown" is stored, and the peer id below
        // is derived from that text.
        val fp = MessageLockManager.getIdentityFingerprint(owner)
            .getOrNull() ?: "unknown"
        viewModel.fingerprint = fp
        viewModel.publicKey = MessageLockManager.getIdentityBase64(owner)
            .getOrNull() ?: ""
        // If the key is still blank after ensuring it once more, publicKey stays an empty string.
        // The log line below then reports pkLen=0.
        if (viewModel.publicKey.isBlank()) {
            MessageLockManager.ensureIdentityKeys(owner)
            viewModel.publicKey = MessageLockManager.getIdentityBase64(owner)
                .getOrNull() ?: ""
        }
            AppLogger.e(
                "QR identity ready fp=$fp pkLen=${viewModel.publicKey.length}",
            )
        // Spaces are removed, the first 12 characters are kept and the result is lowercased. For
        // example, "AB CD EF 12 34 56 78" gives "user-abcdef123456", and "unknown" gives
        // "user-unknown".
        val localPeerId =
            "user-${fp.replace(" ", "").take(12).lowercase()}"
        viewModel.localPeerIdState.value = localPeerId
        // The same id goes to the WebRTC layer, so signaling and UI state use one local identity.
        viewModel.webRtc.localUserId = localPeerId

        val found = ArrayList<String>()
        // Only interfaces that are up and not loopback count, and only their IPv4 addresses that
        // are neither loopback nor link-local. An exception partway through keeps whatever was
        // found so far, and distinct drops duplicates.
        val addresses: List<String> = run {
            try {
                // A null enumeration yields an empty list instead of failing.
                val interfaces = NetworkInterface.getNetworkInterfaces()
                    ?: return@run emptyList()
                for (ni in interfaces) {
                    if (ni.isUp && !ni.isLoopback) {
                        for (address in ni.inetAddresses) {
                            if (address is Inet4Address &&
                                !address.isLoopbackAddress &&
                                !address.isLinkLocalAddress
                            ) {
                                address.hostAddress?.let { found.add(it) }
                            }
                        }
                    }
                }
            } catch (_: Exception) {
                // Keep the addresses collected before the failure.
            }
            found.distinct()
        }

            viewModel.qrPayloadState.value =
                addresses

            viewModel.updateCanSubmit()

        status.value =
            "Fetching public IP…"
        val provider = viewModel.publicIpProvider
        // The provider lookup runs on the IO dispatcher. Its result may be null, and the status
        // builder below checks for that.
        val pub = withContext(Dispatchers.IO) {
            app.network.PublicIpFetcher.fetchPublicIp(
                provider,
            )
        }
        publicIp.value = pub
            val server = viewModel.ipPairServer
            // compareAndSet lets only the first caller that flips running from false to true
            // launch acceptLoop, so repeated runs do not start a second loop.
            if (server.running.compareAndSet(false, true)) {
                server.job = server.scope.launch {
                    server.acceptLoop()
                }
            }

            viewModel.busyState.value = true

            // Cleanup of finished invites is launched separately and is not awaited before the
            // status is set.
            viewModel.viewModelScope.launch {
                viewModel.inviteRepository.dao
                    .deleteFinished()
            }

            status.value =
                if (!(
                        viewModel.canSubmitState.value as Boolean
                    )
                ) {
                    "Set an invite username in My profile before connecting"
                } else {
                    // Only the first collected LAN address is shown.
                    val lan = viewModel.qrPayloadState
                        .value.firstOrNull()
                    val pubNow = viewModel.peerState
                        .value
                    buildString {
                        append("Ready – accepting invites on port 38479")
                        if (lan != null) {
                            append(" · LAN ")
                            append(lan)
                        }
                        if (pubNow != null) {
                            append(" · Public ")
                            append(pubNow)
                        }
                    }
                }
    }
}
