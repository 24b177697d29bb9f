/*
 * Stores and reads chat messages through the DAO, routing payload bytes through the media blob
 * cache. Both insert paths pass a new message through encryptMessage before the DAO write and
 * return it through decryptMessage, while reads map rows through decryptBlobFields. Receipts and
 * duplicate checks match messages by comparing a hex SHA-256 of each candidate's loaded payload
 * against a given digest. Inserts also bump the contact's last-message time through a lazily
 * obtained ContactRepository, and any failure there is ignored.
 */
package app.contacts

import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.chat.MediaFileCache
import app.chat.dao.MessageDao
import app.data.files.ContentType
import chat.model.Message
import java.security.MessageDigest
import java.util.UUID

/**
 * The contact repository is wrapped in Lazy, so it is not obtained until the first insert calls
 * get().
 */
class MessageRepository(
    val messageDao: MessageDao,
    private val blobs: MediaFileCache,
    private val contactRepository: Lazy<ContactRepository>,
) {

    /**
     * All undelivered outgoing rows, each with its stored fields loaded back through
     * decryptBlobFields.
     */
    suspend fun getUndeliveredMessages(): List<Message> =
        messageDao.getUndeliveredOutgoing().map { it.decryptBlobFields() }

    /**
     * Same as getUndeliveredMessages, but only for one contact's undelivered rows as the DAO
     * selects them.
     */
    suspend fun getUndeliveredForContact(contactId: String): List<Message> =
        messageDao.getUndeliveredForContact(contactId).map { it.decryptBlobFields() }

    /** The contact's messages, oldest first, with stored payloads loaded back; re-emitted on every change. */
    fun observeForContact(contactId: String): Flow<List<Message>> =
        messageDao.observeForContact(contactId).map { list -> list.map { it.decryptBlobFields() } }

    /** Unread incoming messages per contact id, for the chat list. */
    fun observeUnreadCounts(): Flow<Map<String, Int>> =
        messageDao.observeUnreadCounts().map { rows -> rows.associate { it.id to it.count } }

    /**
     * Searches outgoing receipt candidates first, then recent incoming rows, and returns the first
     * id whose payload digest matches. Each candidate costs one SHA-256 over its loaded bytes.
     */
    suspend fun findMessageByDigest(digest: String): String? {
        // A blank digest returns null before any DAO query runs.
        if (digest.isBlank()) return null
        val recent = messageDao.getOutgoingForReceipt()
        for (m in recent) {
            if (computeDigest(m.encryptedPayload) == digest) return m.id
        }
        val legacy = messageDao.getRecentIncomingForDedupe()
        for (m in legacy) {
            if (computeDigest(m.encryptedPayload) == digest) return m.id
        }
        return null
    }

    suspend fun insertOutgoing(
        contactId: String,
        plainPayload: ByteArray,
        contentType: ContentType,
        localSnippet: ByteArray?,
        replyToId: String?,
        replyPreview: String?,
        timestamp: Long = System.currentTimeMillis(),
    ): Message {
        // The plain payload goes into the encryptedPayload field before persistMedia stores it
        // under the new random id. The message starts undelivered and unread.
        val msg = Message(
            id = UUID.randomUUID().toString(),
            contactId = contactId,
            isOutgoing = true,
            encryptedPayload = plainPayload,
            contentType = contentType,
            timestamp = timestamp,
            delivered = false,
            read = false,
            localPlaintext = localSnippet,
            replyToId = replyToId,
            replyPreview = replyPreview,
        ).encryptMessage()
        messageDao.insert(msg)
        // A failure in bumpLastMessage is swallowed, so the message already inserted is still
        // returned.
        runCatching { contactRepository.get().bumpLastMessage(contactId, msg.timestamp) }
        // decryptMessage loads bytes back only for TEXT, so other content types are returned in
        // their persisted form.
        return msg.decryptMessage()
    }

    /**
     * Only undelivered outgoing rows are searched. Just the first row with a matching digest is
     * marked delivered, and later rows with the same content stay undelivered.
     */
    suspend fun markOutgoingDelivered(digest: String): String? {
        if (digest.isBlank()) return null
        val candidates = messageDao.getUndeliveredOutgoing()
        for (m in candidates) {
            if (computeDigest(m.encryptedPayload) == digest) {
                messageDao.updateDelivered(m.id)
                return m.id
            }
        }
        return null
    }

    suspend fun markOutgoingRead(digest: String): String? {
        if (digest.isBlank()) return null
        val unread = messageDao.getUnreadOutgoing()
        for (m in unread) {
            if (computeDigest(m.encryptedPayload) == digest) {
                messageDao.updateRead(m.id)
                // Passes the matched message's contact and timestamp to markOutgoingReadUpTo, in
                // addition to marking the match itself.
                messageDao.markOutgoingReadUpTo(m.contactId, m.timestamp)
                return m.id
            }
        }
        // If no unread row matches, the receipt batch is searched instead. A receipt for an
        // already-read message therefore still returns its id and reruns both updates.
        val batch = messageDao.getOutgoingForReceipt()
        for (m in batch) {
            if (computeDigest(m.encryptedPayload) == digest) {
                messageDao.updateRead(m.id)
                messageDao.markOutgoingReadUpTo(m.contactId, m.timestamp)
                return m.id
            }
        }
        return null
    }

    suspend fun hasIncomingFromContact(contactId: String, payload: ByteArray): Boolean {
        val digest = computeDigest(payload)
        if (digest.isBlank()) return false
        // The incoming payload is compared only against this contact's incoming rows, hashing each
        // stored payload.
        val recent = messageDao.getIncomingForContactByTimestamp(contactId)
        for (m in recent) {
            if (computeDigest(m.encryptedPayload) == digest) return true
        }
        return false
    }

    suspend fun insertIncoming(
        contactId: String,
        plainPayload: ByteArray,
        contentType: ContentType,
        localSnippet: ByteArray?,
        replyToId: String?,
        replyPreview: String?,
        timestamp: Long = System.currentTimeMillis(),
    ): Message {
        // Incoming messages are stored as delivered but unread.
        val msg = Message(
            id = UUID.randomUUID().toString(),
            contactId = contactId,
            isOutgoing = false,
            encryptedPayload = plainPayload,
            contentType = contentType,
            timestamp = timestamp,
            delivered = true,
            read = false,
            localPlaintext = localSnippet,
            replyToId = replyToId,
            replyPreview = replyPreview,
        ).encryptMessage()
        messageDao.insert(msg)
        runCatching { contactRepository.get().bumpLastMessage(contactId, msg.timestamp) }
        return msg.decryptMessage()
    }

    /** Stores the payload and local plaintext through the blob store under the message id. */
    fun Message.encryptMessage(): Message =
        copy(
            encryptedPayload = blobs.persistMedia(id, "enc", encryptedPayload) ?: ByteArray(0),
            localPlaintext = blobs.persistMedia(id, "pt", localPlaintext),
        )

    /** Loads the stored bytes back for text messages; other types are returned unchanged. */
    fun Message.decryptMessage(): Message {
        // For non-TEXT types the stored references stay as they are.
        if (contentType != ContentType.TEXT) return this
        return copy(
            encryptedPayload = MediaFileCache.loadMedia(encryptedPayload) ?: ByteArray(0),
            localPlaintext = MediaFileCache.loadMedia(localPlaintext),
        )
    }

    /** Loads both stored fields through the blob store, keeping the stored bytes when nothing is loaded. */
    fun Message.decryptBlobFields(): Message =
        copy(
            encryptedPayload = MediaFileCache.loadMedia(encryptedPayload) ?: encryptedPayload,
            localPlaintext = MediaFileCache.loadMedia(localPlaintext) ?: localPlaintext,
        )

    /** Hex SHA-256 of the payload's loaded bytes, used to match messages by content. */
    fun computeDigest(payload: ByteArray): String {
        // When loadMedia yields nothing, the bytes themselves are hashed, so both stored
        // references and inline bytes can be matched.
        val bytes = MediaFileCache.loadMedia(payload) ?: payload
        // Each byte is formatted as two lowercase hex digits, so the 32 digest bytes give 64
        // characters. For example, byte 10 becomes "0a" and byte -1 becomes "ff".
        return MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { b ->
            "%02x".format(b)
        }
    }

    /**
     * The bytes go straight to the DAO without blobs.persistMedia, unlike the insert paths.
     */
    suspend fun insertPayload(id: String, fullText: String) {
        // Applies an edit to message [id]: the full text is written as UTF-8 bytes and is also its
        // search text.
        messageDao.updateEncryptedPayload(
            fullText.toByteArray(Charsets.UTF_8),
            fullText,
            id,
        )
    }
}
