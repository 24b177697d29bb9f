package app.contacts

import android.os.CancellationSignal
import app.chat.dao.InviteDao
import app.chat.dao.InviteQueryCallable
import app.chat.ui.InviteActions
import chat.model.ChatInvite
import p2.g_2
import p2.w_2
import tasks.DatabaseRunnable
import java.util.UUID

class InviteRepository(private val dao: InviteDao) {

    /**
     * Sending never looks for an existing invite, so repeated calls store separate invites with
     * different ids.
     */
    suspend fun sendPairInvite(peerUserId: String, peerDisplayName: String): ChatInvite {
        // The id is "inv-" plus the first 12 characters of a random UUID, such as
        // "inv-1b4e28ba-2fa"; a blank display name falls back to the peer id.
        val invite = ChatInvite(
            id = "inv-${UUID.randomUUID().toString().take(12)}",
            direction = "SENT",
            kind = "PAIR",
            peerUserId = peerUserId,
            peerDisplayName = peerDisplayName.ifBlank { peerUserId },
        )
        // store the new invite in the database
        g_2.d(dao.db, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    suspend fun receivePairInvite(
        peerUserId: String,
        peerDisplayName: String,
        status: String,
    ): ChatInvite {
        // A pending invite from this peer is returned unchanged, so a repeated receive keeps the
        // first id and ignores the new name and status.
        val existing = dao.findPendingInvite("PAIR", peerUserId, null)
        if (existing != null) return existing
        val invite = ChatInvite(
            id = "inv-${UUID.randomUUID().toString().take(12)}",
            direction = "RECEIVED",
            kind = "PAIR",
            peerUserId = peerUserId,
            peerDisplayName = peerDisplayName.ifBlank { peerUserId },
            status = status,
        )
        // store the new invite in the database
        g_2.d(dao.db, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    suspend fun sendGroupInvite(
        peerUserId: String,
        peerDisplayName: String,
        groupId: String,
        groupName: String,
        status: String,
    ): ChatInvite {
        val invite = ChatInvite(
            id = "inv-${UUID.randomUUID().toString().take(12)}",
            direction = "SENT",
            kind = "GROUP",
            peerUserId = peerUserId,
            peerDisplayName = peerDisplayName.ifBlank { peerUserId },
            groupId = groupId,
            groupName = groupName,
            status = status,
        )
        // store the new invite in the database
        g_2.d(dao.db, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    suspend fun receiveGroupInvite(
        peerUserId: String,
        peerDisplayName: String,
        groupId: String,
        groupName: String,
        status: String,
    ): ChatInvite {
        // Duplicates are matched on both peer and group, so one peer can hold pending invites for
        // several different groups.
        val existing = dao.findPendingInvite("GROUP", peerUserId, groupId)
        if (existing != null) return existing
        val invite = ChatInvite(
            id = "inv-${UUID.randomUUID().toString().take(12)}",
            direction = "RECEIVED",
            kind = "GROUP",
            peerUserId = peerUserId,
            peerDisplayName = peerDisplayName.ifBlank { peerUserId },
            groupId = groupId,
            groupName = groupName,
            status = status,
        )
        // store the new invite in the database
        g_2.d(dao.db, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    /**
     * The lookup is by exact id, and the nullable result covers an id with no stored row.
     */
    suspend fun getInvite(inviteId: String): ChatInvite? {
        val statement = w_2.a(1, "SELECT * FROM chat_invites WHERE id = ? LIMIT 1")
        statement.i(1, inviteId)
        val signal = CancellationSignal()
        return g_2.c(dao.db, signal, InviteQueryCallable(dao, statement, 1))
    }

    suspend fun acceptInvite(inviteId: String) {
        InviteActions.updateStatus(dao, inviteId, "ACCEPTED")
    }

    suspend fun acceptInviteSilently(inviteId: String) {
        InviteActions.updateStatusSilently(dao, inviteId, "ACCEPTED")
    }

    suspend fun declineInvite(inviteId: String) {
        InviteActions.updateStatus(dao, inviteId, "DECLINED")
    }
}
