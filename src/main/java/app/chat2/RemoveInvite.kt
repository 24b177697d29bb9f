package app.chat2

import app.logging.AppLogger

/**
 * Removes one invite and reports the outcome in the status message.
 */
suspend fun InvitesViewModel.removeInvite(inviteId: String) {
    try {
        val dao = inviteRepository.dao
        // A failure here leaves the status to the catch branch below.
        dao.delete(inviteId)
        pendingInviteMutable.value = "Invite removed"
    } catch (e: Exception) {
        AppLogger.d("remove invite", e)
        // The exception message is shown when there is one, otherwise a fixed fallback.
        pendingInviteMutable.value = e.message ?: "Could not remove invite"
    }
}
