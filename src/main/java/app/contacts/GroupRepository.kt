/*
 * Stores chat groups, their members, messages and per-member receipts through the group DAO, with
 * message payloads written to the media cache first. Creating a group inserts the group row, then
 * the owner, then an optional second member. Member edits keep the stored key, role and join time,
 * then mark the group changed. Receipt methods record one member's delivery or read, reload every
 * receipt for that message, and promote the message status only when all of them agree.
 */
package app.contacts

import app.chat.MediaFileCache
import app.chat.dao.GroupDao
import app.logging.AppLogger
import chat.model.ChatGroup
import chat.model.GroupMember
import chat.model.GroupMessage
import chat.model.GroupReceipt
import java.util.UUID
import kotlinx.coroutines.flow.Flow

class GroupRepository(
    val groupDao: GroupDao,
    private val blobs: MediaFileCache,
) {
    suspend fun createGroup(
        title: String,
        creatorUserId: String,
        creatorDisplayName: String,
        memberUserId: String?,
        memberDisplayName: String?,
        memberPublicKey: ByteArray?,
    ): ChatGroup {
        // The id is "group-" followed by the first 16 hex characters of a random UUID with its
        // dashes removed.
        val groupId = "group-" + UUID.randomUUID().toString().replace("-", "").take(16)
        val now = System.currentTimeMillis()
        val group = ChatGroup(
            id = groupId,
            title = title.trim().ifBlank { "Group" },
            createdByUserId = creatorUserId,
            createdAt = now,
            updatedAt = now,
            avatarBase64 = null,
        )
        groupDao.insertGroup(group)
        // The creator is always stored with the OWNER role.
        groupDao.insertMember(GroupMember(groupId, creatorUserId, creatorDisplayName, role = "OWNER", joinedAt = now))
        // The second member is added only for a non-blank id, and its display name falls back to
        // that id.
        if (!memberUserId.isNullOrBlank()) {
            groupDao.insertMember(GroupMember(groupId, memberUserId, memberDisplayName ?: memberUserId, memberPublicKey, "MEMBER", now))
        }
        AppLogger.e("Group created id=$groupId title=${group.title}")
        return group
    }

    fun observeGroups(): Flow<List<ChatGroup>> = groupDao.observeGroups()

    suspend fun findGroupById(groupId: String): ChatGroup? = groupDao.findGroupById(groupId)

    suspend fun getUnreadIncoming(groupId: String): List<GroupMessage> = groupDao.getUnreadIncoming(groupId)

    suspend fun markAllAsRead(groupId: String) = groupDao.markAllRead(groupId)

    suspend fun updateGroup(groupId: String, title: String?, avatarBase64: String?) {
        // An unknown group id returns without writing anything.
        val current = groupDao.findGroupById(groupId) ?: return
        groupDao.insertGroup(
            current.copy(
                title = title?.trim()?.ifEmpty { current.title } ?: current.title,
                avatarBase64 = if (avatarBase64 != null) avatarBase64.ifBlank { null } else current.avatarBase64,
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun upsertMember(groupId: String, userId: String, displayName: String, publicKey: ByteArray?, role: String) {
        val existing = groupDao.findGroupMembers(groupId).find { it.userId == userId }
        groupDao.insertMember(
            GroupMember(
                groupId = groupId,
                userId = userId,
                displayName = displayName.trim().ifBlank { existing?.displayName ?: userId },
                publicKey = existing?.publicKey?.takeIf { it.isNotEmpty() } ?: publicKey,
                role = existing?.role ?: role,
                joinedAt = existing?.joinedAt ?: System.currentTimeMillis(),
            ),
        )
        groupDao.markGroupChanged(groupId)
    }

    suspend fun removeMember(groupId: String, userId: String) {
        groupDao.removeMember(groupId, userId)
        groupDao.markGroupChanged(groupId)
    }

    suspend fun saveGroupWithMembers(group: ChatGroup, members: List<GroupMember>) {
        groupDao.insertGroup(group)
        groupDao.insertMember(members)
    }

    suspend fun renameGroup(groupId: String, title: String) {
        groupDao.updateGroup(groupId, title.trim().ifBlank { "Group" }, System.currentTimeMillis())
    }

    suspend fun updateMemberNickname(groupId: String, userId: String, nickname: String) {
        val member = groupDao.findGroupMembers(groupId).find { it.userId == userId } ?: return
        // The ifEmpty block returns from the whole function, so a blank nickname leaves the member
        // unchanged.
        val newNick = nickname.trim().ifEmpty { return }
        groupDao.insertMember(member.copy(displayName = newNick))
    }

    suspend fun addMembers(messageId: String, groupId: String, memberUserIds: ArrayList<String>) {
        // This writes one receipt per user id with both flags false, and an empty list skips the
        // DAO call.
        val receipts = memberUserIds.map { GroupReceipt(messageId, groupId, it, false, false) }
        if (receipts.isNotEmpty()) {
            groupDao.insertReceipts(receipts)
        }
    }

    suspend fun addMember(
        groupId: String,
        userId: String,
        displayName: String,
        publicKey: ByteArray?,
        role: String,
    ) {
        groupDao.insertMember(GroupMember(groupId, userId, displayName, publicKey, role, System.currentTimeMillis()))
        groupDao.markGroupChanged(groupId)
    }

    suspend fun saveEncryptedMessage(message: GroupMessage) {
        // The message is saved with the values persistMedia returns; a null for the payload
        // becomes an empty array, while the plaintext value may stay null.
        val blobRef = blobs.persistMedia(message.id, "genc", message.encryptedPayload) ?: ByteArray(0)
        val plaintextRef = blobs.persistMedia(message.id, "gpt", message.localPlaintext)
        groupDao.insertMessage(
            message.copy(encryptedPayload = blobRef, localPlaintext = plaintextRef),
        )
        groupDao.touchGroup(message.groupId, message.timestamp)
    }

    suspend fun hasUnsentReceipt(messageId: String, memberUserId: String): Boolean {
        groupDao.markDelivered(messageId, memberUserId)
        val receipts = groupDao.getReceiptsForMessage(messageId)
        // An empty receipt list yields false, so a message without receipts is never promoted. For
        // example, with 2 of 3 receipts delivered the result is false.
        val all = receipts.isNotEmpty() && receipts.all { it.delivered }
        if (all) {
            groupDao.markMessageDelivered(messageId)
        }
        return all
    }

    suspend fun hasUnsyncedReceipt(messageId: String, memberUserId: String): Boolean {
        groupDao.markRead(messageId, memberUserId)
        val receipts = groupDao.getReceiptsForMessage(messageId)
        val all = receipts.isNotEmpty() && receipts.all { it.read }
        if (all) {
            // When every member has read the message, it is marked delivered as well as read.
            groupDao.markMessageDelivered(messageId)
            groupDao.markMessageRead(messageId)
        }
        return all
    }

    suspend fun deleteGroup(groupId: String) {
        // Receipts and members are deleted before the group row.
        groupDao.deleteReceipts(groupId)
        groupDao.deleteMembers(groupId)
        groupDao.deleteGroup(groupId)
    }
}
