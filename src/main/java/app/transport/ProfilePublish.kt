/*
 * After a 400 ms pause, sends the local name, user id and avatar to one peer, unless the same
 * fingerprint reached that peer within profileTtl. A successful send records fingerprint and time
 * per peer for the next check.
 */
package app.transport

import app.chat.UserProfileStore
import app.logging.AppLogger
import kotlinx.coroutines.delay

suspend fun ProfileSyncService.profilePublish(toId: String) {
    delay(400L)
    val p = profileStore.profileFlow.value
    // A blank name falls back to the user id, then to "Me".
    val name = p.displayName.ifBlank { p.userId.ifBlank { "Me" } }
    val uid = p.userId
    val av = UserProfileStore.loadSelfAvatar(profileStore)
    val hash = profileFingerprint(name, uid, av)
    if (profilesByPeer[toId] == hash && System.currentTimeMillis() - (pendingPeers[toId] ?: 0L) < profileTtl) {
        AppLogger.d("Profile skip $toId – unchanged"); return
    }
    val t0 = System.currentTimeMillis()
    val payload = WireFormat.encodeProfile(name, uid, av)
    val ok = transportManager.trySendLive(toId, payload)
    if (ok.isSuccess) { profilesByPeer[toId] = hash; pendingPeers[toId] = System.currentTimeMillis() }
    AppLogger.d("HANGCHK profile→$toId ${System.currentTimeMillis() - t0}ms avatar=${av?.size ?: 0}")
}
