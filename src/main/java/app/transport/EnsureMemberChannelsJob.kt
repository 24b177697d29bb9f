package app.transport

import app.logging.AppLogger

// ── Member channels: open missing DCs ────────────────────────────────────────

/**
 * Ensure every group member with a remote user-ID has an open DataChannel.
 */
suspend fun EnsureMemberChannelsJob(owner: GroupManager, groupId: String, localUserId: String) {
    try {
        val peerIds = owner.groupRepository.groupDao.findGroupMembers(groupId)
            .map { it.userId }
            .filter { it != localUserId && it.startsWith("user-") }
        for (id in peerIds) {
            if (!owner.webRtc.isChannelOpen(id)) {
                AppLogger.info("Group ensure DC -> $id")
                owner.webRtc.requestConnection(id, true)
                // Waits 400 ms after each open before flushing, so n missing peers add about n ×
                // 0.4 s.
                kotlinx.coroutines.delay(400)
            }
            // Runs for every peer, whether or not a channel was just opened.
            owner.flushQueued(id)
        }
    } catch (e: Exception) {
        AppLogger.error("ensureMemberChannels", throwable = e)
    }
}
