/*
 * Offers the local identity key over signaling to each other group member whose user ID starts
 * with "user-" and whose public key is not yet stored. The GroupManager's keyOfferStates is shared
 * state: a peer marked PENDING_OUT is skipped on later runs, and the mark is cleared once that
 * peer's key is known. Any exception ends the run and is only logged.
 */
package app.transport

import app.logging.AppLogger
import app.signal.GroupKeyOfferMessage

/**
 * Sends a [GroupKeyOfferMessage] to every group member whose public key is not yet known.
 */
suspend fun EnsureMemberLinksJob(owner: GroupManager, groupId: String, localUserId: String) {
    try {
        // A missing key or fingerprint becomes empty; a blank key then skips every peer without
        // sending.
        val localPublicKeyB64 = owner.fidoKeyManager.getIdentityBase64().getOrNull() ?: ""
        val localFingerprint  = owner.fidoKeyManager.getIdentityFingerprint().getOrNull() ?: ""
        val localDisplayName  = owner.profileStore.profileFlow.value.displayName.ifBlank { localUserId }
        val groupTitle        = owner.groupRepository.groupDao.findGroupById(groupId)?.title ?: "Group"

        val peers = owner.groupRepository.groupDao.findGroupMembers(groupId)
            .filter { it.userId != localUserId && it.userId.startsWith("user-") }

        AppLogger.info("ensureMemberLinks group=$groupId peers=${peers.map { it.userId }}")

        for (peer in peers) {
            val alreadyHasKey = owner.getMemberPublicKey(groupId, peer.userId) != null
            if (alreadyHasKey) {
                // Clearing the mark lets a new offer go out if this peer's key is later absent
                // again.
                owner.keyOfferStates.remove(peer.userId)
                continue
            }
            if (localPublicKeyB64.isBlank()) {
                AppLogger.warn("No local public key – cannot offer group link to ${peer.userId}")
                continue
            }
            // Avoid spamming duplicate offers.
            if (owner.keyOfferStates[peer.userId] == "PENDING_OUT") continue

            owner.signalingClient.send(
                GroupKeyOfferMessage(
                    from           = localUserId,
                    to             = peer.userId,
                    groupId        = groupId,
                    groupTitle     = groupTitle,
                    displayName    = localDisplayName,
                    publicKey      = localPublicKeyB64,
                    fingerprint    = localFingerprint,
                )
            )
            // The mark is set only after send returns, so a throwing send leaves the peer eligible
            // on the next run.
            owner.keyOfferStates[peer.userId] = "PENDING_OUT"
            AppLogger.info("GroupKeyOffer sent to ${peer.userId} for group $groupId")
        }
    } catch (e: Exception) {
        AppLogger.error("ensureMemberLinks", throwable = e)
    }
}
