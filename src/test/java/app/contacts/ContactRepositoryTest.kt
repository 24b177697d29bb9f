/*
 * Tests ContactRepository over a database from testDatabase(), which is closed after each test. A
 * plain Application is used, so no app component is built. The first test covers re-pairing, the
 * notes contact, ordering and deletion; the second covers how mergeContact treats blank incoming
 * fields.
 */
package app.contacts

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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactRepositoryTest {
    private val db = testDatabase()
    private val repo = ContactRepository(db.contactDao())

    @After
    fun close() = db.close()

    @Test
    fun rePairingKeepsTheContactAndTheListPutsRecentChatsFirst() = runBlocking {
        // The id is padded with spaces. Re-pairing with "user-bob" returns the same id, so the
        // padding does not create a second contact, and the newer name "Bobby" replaces "Bob".
        val bob = repo.addFromPairing(" user-bob ", "Bob", byteArrayOf(1), "11")
        assertEquals(bob, repo.addFromPairing("user-bob", "Bobby", byteArrayOf(2), "22"))
        assertEquals("Bobby", db.contactDao().findById(bob)!!.displayName)
        val amy = repo.addFromPairing("user-amy", "Amy", byteArrayOf(3), "33")
        // The notes contact is created once; a second call reports false.
        assertTrue(repo.createNotesContact())
        assertFalse(repo.createNotesContact())
        // A last-message time near Long.MAX_VALUE puts Bob ahead of every other contact in the
        // observed list.
        repo.bumpLastMessage(bob, Long.MAX_VALUE - 1)

        assertEquals(listOf(bob, "notes-local", amy), repo.observeContacts().first().map { it.id })

        repo.deleteContact(bob)
        // Deleting an id that is not stored does not throw.
        repo.deleteContact("user-unknown")
        assertNull(db.contactDao().findById(bob))
        assertEquals(listOf("notes-local", amy), repo.listContacts().map { it.id })
    }

    @Test
    fun aMergeKeepsStoredValuesWhereTheIncomingOnesAreBlank() = runBlocking {
        val id = repo.addFromPairing("user-bob", "Bob", byteArrayOf(1), "11")
        val stored = db.contactDao().findById(id)!!
        // The incoming copy has a different id, a blank name and an empty key. The result keeps
        // the stored id, name and key, but takes the new safety number "99".
        val merged = repo.mergeContact(stored.copy(id = "other", displayName = " ", publicKey = ByteArray(0), safetyNumber = "99"))
        assertEquals(id, merged.id)
        assertEquals("Bob", merged.displayName)
        assertEquals(1.toByte(), merged.publicKey.single())
        assertEquals("99", db.contactDao().findByTransportId("user-bob")!!.safetyNumber)
    }
}
