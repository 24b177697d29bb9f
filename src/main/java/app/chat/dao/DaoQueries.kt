package app.chat.dao

import chat.model.ChatGroup
import chat.model.ChatInvite
import chat.model.Contact
import chat.model.GroupMember
import chat.model.GroupMessage
import chat.model.GroupReceipt
import chat.model.Message
import kotlinx.coroutines.flow.Flow

/*
 * The DAO declarations that the Room-generated classes of this package (ContactDao, MessageDao,
 * GroupDao, InviteDao) implement. Kotlin callers see the Java implementations' methods, which take
 * a Continuation last, as these suspend functions.
 */

interface ContactQueries {
    suspend fun upsert(contact: Contact)
    suspend fun findById(id: String): Contact?
    suspend fun findByTransportId(transportId: String): Contact?
    /** Moves lastSeen forward to [timestamp]; an older timestamp leaves it as it is. */
    suspend fun updateLastSeen(id: String, timestamp: Long)
}

interface MessageQueries {
    suspend fun insert(message: Message)
    suspend fun getUndeliveredOutgoing(): List<Message>
    suspend fun getUndeliveredForContact(contactId: String): List<Message>
    suspend fun getOutgoingForReceipt(): List<Message>
    suspend fun getRecentIncomingForDedupe(): List<Message>
    suspend fun getUnreadOutgoing(): List<Message>
    suspend fun getIncomingForContactByTimestamp(contactId: String): List<Message>
    suspend fun getForContact(contactId: String): List<Message>
    fun observeForContact(contactId: String): Flow<List<Message>>
    /** Unread incoming messages per contact: CountRow.id is the contact id. */
    fun observeUnreadCounts(): Flow<List<CountRow>>
    suspend fun deleteById(id: String)
    suspend fun updateDelivered(id: String)
    suspend fun updateRead(id: String)
    suspend fun updateDeliveredAndRead(id: String)
    suspend fun markIncomingRead(contactId: String)
    suspend fun deleteForContact(contactId: String)
    suspend fun markOutgoingReadUpTo(contactId: String, timestamp: Long)
    /** Replaces the stored (encrypted) payload of one message. */
    suspend fun updateEncryptedPayload(id: String, payload: ByteArray)
    /** Stores an edit: the new local plaintext and search text, and marks the message edited. */
    suspend fun updateEncryptedPayload(localPlaintext: ByteArray, searchText: String?, id: String)
}

interface GroupQueries {
    suspend fun insertGroup(group: ChatGroup)
    suspend fun insertMember(member: GroupMember)
    suspend fun insertMember(members: List<GroupMember>)
    suspend fun insertMessage(message: GroupMessage)
    suspend fun insertReceipts(receipts: List<GroupReceipt>)
    suspend fun findGroupById(id: String): ChatGroup?
    suspend fun findGroupMembers(groupId: String): List<GroupMember>
    suspend fun getReceiptsForMessage(messageId: String): List<GroupReceipt>
    suspend fun getUnreadIncoming(groupId: String): List<GroupMessage>
    fun observeGroups(): Flow<List<ChatGroup>>
    fun observeMembers(groupId: String): Flow<List<GroupMember>>
    fun observeMessages(groupId: String): Flow<List<GroupMessage>>
    /** Unread incoming messages per group: CountRow.id is the group id. */
    fun observeUnreadCounts(): Flow<List<CountRow>>
    suspend fun updateGroup(id: String, title: String, updatedAt: Long)
    suspend fun updateAvatar(avatarBase64: String?, updatedAt: Long, id: String)
    suspend fun touchGroup(id: String, updatedAt: Long)
    /** Touches the group's updatedAt, so observers of the group list see the change. */
    suspend fun markGroupChanged(id: String) = touchGroup(id, System.currentTimeMillis())
    suspend fun removeMember(groupId: String, userId: String)
    suspend fun markDelivered(messageId: String, memberUserId: String)
    suspend fun markRead(messageId: String, memberUserId: String)
    suspend fun markMessageDelivered(messageId: String)
    suspend fun markMessageRead(messageId: String)
    /** Marks every incoming message of the group read. */
    suspend fun markAllRead(groupId: String)
    suspend fun deleteReceipts(groupId: String)
    suspend fun deleteMembers(groupId: String)
    suspend fun deleteMessages(groupId: String)
    suspend fun deleteGroup(id: String)
}

interface InviteQueries {
    suspend fun insert(invite: ChatInvite)
    suspend fun findById(id: String): ChatInvite?
    suspend fun findPendingInvite(kind: String, peerUserId: String, groupId: String?): ChatInvite?
    fun observeAll(): Flow<List<ChatInvite>>
    suspend fun updateStatus(id: String, status: String, updatedAt: Long)
    /** Sets the status of the still PENDING pair invites sent to [peerUserId]. */
    suspend fun updateSentPairStatus(peerUserId: String, status: String, updatedAt: Long)
    /** Sets the status of the still PENDING pair invites received from [peerUserId]. */
    suspend fun updateReceivedPairStatus(peerUserId: String, status: String, updatedAt: Long)
    suspend fun delete(id: String)
    suspend fun deleteFinished()
}
