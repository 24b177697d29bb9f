/*
 * Tests MessageRepository over an in-memory Room database, with a real ContactRepository handed to
 * it lazily and a MediaFileCache on the Robolectric application. Each test writes through the
 * repository and then checks rows in two ways: through the DAO, which gives the stored form, and
 * through repository reads, which give the decoded form. Receipts find a message by computeDigest
 * over its payload bytes, so every digest here is computed from the same bytes that were inserted.
 */
package app.contacts

import app.chat.MediaFileCache
import app.data.files.ContentType
import chat.model.Contact
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MessageRepositoryTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own empty database, which
     * close() shuts after the test.
     */
    private val db = testDatabase()
    private val contacts = ContactRepository(db.contactDao())
    /**
     * The Lazy returns the same ContactRepository the tests pair with, so the lastSeen the
     * repository updates is the one read back at the end of the first test.
     */
    private val repo = MessageRepository(db.messageDao(), MediaFileCache(RuntimeEnvironment.getApplication()), dagger.Lazy { contacts })

    @After
    fun close() = db.close()

    /**
     * Payloads are the string's UTF-8 bytes, so String(encryptedPayload) below gives the text back
     * when the row holds the bytes inline.
     */
    private fun text(s: String) = s.toByteArray()

    @Test
    fun messagesOfAContactComeBackInOrderAndTheirFlagsFollowTheReceipts() = runBlocking {
        val contactId = contacts.addFromPairing("user-bob", "Bob", byteArrayOf(1), "1234")
        val first = repo.insertOutgoing(contactId, text("hi"), ContentType.TEXT, null, null, null, timestamp = 1_000)
        repo.insertIncoming(contactId, text("hello"), ContentType.TEXT, null, null, null, timestamp = 2_000)
        val third = repo.insertOutgoing(contactId, text("how are you"), ContentType.TEXT, null, null, null, timestamp = 3_000)
        // This message goes to another contact and its timestamp of 1,500 falls between Bob's
        // messages, so it must appear neither in Bob's list nor in his undelivered set; it is also
        // the one unread message counted for "user-other".
        repo.insertIncoming("user-other", text("elsewhere"), ContentType.TEXT, null, null, null, timestamp = 1_500)

        val stored = db.messageDao().observeForContact(contactId).first()
        // Insertion order and timestamps agree here (1,000, 2,000, 3,000), so this checks the
        // order without telling the two apart.
        assertEquals(listOf("hi", "hello", "how are you"), stored.map { String(it.encryptedPayload) })
        assertEquals(listOf(true, false, true), stored.map { it.isOutgoing })
        // Only the two outgoing messages wait for a delivery receipt.
        assertEquals(listOf(first.id, third.id), repo.getUndeliveredForContact(contactId).map { it.id })

        // A delivery receipt names the message by the digest of its payload.
        assertEquals(first.id, repo.markOutgoingDelivered(repo.computeDigest(text("hi"))))
        // The undelivered list covers all contacts, yet the incoming messages never show in it, so
        // only the third outgoing message is left.
        assertEquals(listOf(third.id), repo.getUndeliveredMessages().map { it.id })

        // A read receipt for the later message marks the earlier outgoing ones read too.
        assertEquals(third.id, repo.markOutgoingRead(repo.computeDigest(text("how are you"))))
        // These are re-read from the DAO after the read receipt, so the flags are the stored ones.
        val after = db.messageDao().getForContact(contactId)
        // The incoming "hello" stays unread because the read receipt marks outgoing messages only.
        assertEquals(listOf(true, false, true), after.map { it.read })
        // The third message counts as delivered although it had no delivery receipt; the read
        // receipt set that flag too.
        assertEquals(listOf(true, true, true), after.map { it.delivered })
        // The chat list counts unread incoming messages per contact until the chat is read.
        assertEquals(mapOf(contactId to 1, "user-other" to 1), repo.observeUnreadCounts().first())
        db.messageDao().markIncomingRead(contactId)
        // Once Bob's chat is read, his entry drops out of the map rather than staying at 0.
        assertEquals(mapOf("user-other" to 1), repo.observeUnreadCounts().first())
        // The contact moved up to its latest message.
        assertEquals(3_000L, db.contactDao().findById(contactId)!!.lastSeen)
    }

    @Test
    fun anUnknownOrBlankDigestChangesNothing() = runBlocking {
        // No timestamp is given, so the repository's default is used, and "c1" was never paired.
        repo.insertOutgoing("c1", text("x"), ContentType.TEXT, null, null, null)
        assertNull(repo.markOutgoingDelivered(""))
        assertNull(repo.markOutgoingRead(repo.computeDigest(text("never sent"))))
        assertNull(repo.findMessageByDigest("  "))
        // After the three lookups that matched nothing, the single outgoing message is still
        // undelivered.
        assertFalse(repo.getUndeliveredMessages().single().delivered)
    }

    @Test
    fun aLargePayloadIsKeptInAFileYetReadAndMatchedByItsBytes() = runBlocking {
        // 100,000 bytes, against the under-1,000-byte row checked below.
        val big = ByteArray(100_000) { (it % 251).toByte() }
        val sent = repo.insertOutgoing("c1", big, ContentType.IMAGE, null, null, null)
        // The row holds a file reference, not the bytes.
        assertTrue(db.messageDao().getForContact("c1").single().encryptedPayload.size < 1_000)
        // Unlike the DAO read, observeForContact returns the full original bytes, so the file
        // reference is resolved on the way out.
        assertTrue(big.contentEquals(repo.observeForContact("c1").first().single().encryptedPayload))
        // The digest of the original bytes still finds the message although its row holds only the
        // file reference.
        assertEquals(sent.id, repo.markOutgoingDelivered(repo.computeDigest(big)))
    }

    @Test
    fun anEditReachesTheMessageItNames() = runBlocking {
        val msg = repo.insertIncoming("c1", text("old"), ContentType.TEXT, text("old"), null, null)
        // The edit is addressed by message id alone; the checks below show that it sets the edited
        // flag and replaces both the local plaintext and the search text with the new string.
        repo.insertPayload(msg.id, "new text")
        val edited = db.messageDao().getForContact("c1").single()
        assertTrue(edited.edited)
        assertEquals("new text", String(edited.localPlaintext!!))
        assertEquals("new text", edited.searchText)
    }
}
