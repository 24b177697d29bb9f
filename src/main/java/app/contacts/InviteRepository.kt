package app.contacts

import android.os.CancellationSignal
import app.chat.dao.InviteDao
import app.chat.dao.InviteQueryCallable
import chat.model.ChatInvite
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import tasks.DatabaseRunnable
import java.util.UUID

class InviteRepository(val dao: InviteDao) {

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
            peerName = peerDisplayName.ifBlank { peerUserId },
        )
        // store the new invite in the database
        CoroutinesRoom.execute(dao.db, true, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    suspend fun receivePairInvite(
        peerUserId: String,
        peerDisplayName: String,
        payloadJson: String?,
    ): ChatInvite {
        // A pending invite from this peer is returned unchanged, so a repeated receive keeps the
        // first id and ignores the new name and payload.
        val existing = dao.findPendingInvite("PAIR", peerUserId, null)
        if (existing != null) return existing
        val invite = ChatInvite(
            id = "inv-${UUID.randomUUID().toString().take(12)}",
            direction = "RECEIVED",
            kind = "PAIR",
            peerUserId = peerUserId,
            peerName = peerDisplayName.ifBlank { peerUserId },
            payloadJson = payloadJson,
        )
        // store the new invite in the database
        CoroutinesRoom.execute(dao.db, true, DatabaseRunnable(dao, 7, invite))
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
            peerName = peerDisplayName.ifBlank { peerUserId },
            groupId = groupId,
            groupTitle = groupName,
            status = status,
        )
        // store the new invite in the database
        CoroutinesRoom.execute(dao.db, true, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    suspend fun receiveGroupInvite(
        peerUserId: String,
        peerDisplayName: String,
        groupId: String,
        groupName: String,
        payloadJson: String?,
    ): ChatInvite {
        // Callers pass the invite's member list (JSON) here; it is kept as the payload, and the
        // invite waits as PENDING. Duplicates are matched on both peer and group, so one peer can hold pending invites for
        // several different groups.
        val existing = dao.findPendingInvite("GROUP", peerUserId, groupId)
        if (existing != null) return existing
        val invite = ChatInvite(
            id = "inv-${UUID.randomUUID().toString().take(12)}",
            direction = "RECEIVED",
            kind = "GROUP",
            peerUserId = peerUserId,
            peerName = peerDisplayName.ifBlank { peerUserId },
            groupId = groupId,
            groupTitle = groupName,
            payloadJson = payloadJson,
        )
        // store the new invite in the database
        CoroutinesRoom.execute(dao.db, true, DatabaseRunnable(dao, 7, invite))
        return invite
    }

    /**
     * The lookup is by exact id, and the nullable result covers an id with no stored row.
     */
    suspend fun getInvite(inviteId: String): ChatInvite? {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM chat_invites WHERE id = ? LIMIT 1", 1)
        statement.bindString(1, inviteId)
        val signal = CancellationSignal()
        return CoroutinesRoom.execute(dao.db, false, signal, InviteQueryCallable(dao, statement, 1)) as ChatInvite?
    }

    suspend fun acceptInvite(inviteId: String) {
        dao.updateStatus(inviteId, "ACCEPTED", System.currentTimeMillis())
    }

    /**
     * Inviter side: the peer accepted, so the still pending pair invites sent to it are marked
     * ACCEPTED. Its callers pass the peer's user id, not an invite id.
     */
    suspend fun acceptInviteSilently(peerUserId: String) {
        dao.updateSentPairStatus(peerUserId, "ACCEPTED", System.currentTimeMillis())
    }

    suspend fun declineInvite(inviteId: String) {
        dao.updateStatus(inviteId, "DECLINED", System.currentTimeMillis())
    }
}
