/*
 * Tests InviteRepository over a database from testDatabase(). The tests cover storing, listing,
 * declining and deleting an invite; reusing a pending invite per peer and per group; and how
 * acceptInviteSilently and deleteFinished treat sent and received invites.
 */
package app.contacts

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InviteRepositoryTest {
    private val db = testDatabase()
    private val repo = InviteRepository(db.inviteDao())

    @After
    fun close() = db.close()

    @Test
    fun anInviteIsStoredListedAnsweredAndRemoved() = runBlocking {
        // With a blank name, the invite's peerName falls back to the peer id.
        val invite = repo.receivePairInvite("user-bob", "", "PENDING")
        assertEquals("user-bob", invite.peerName)
        assertEquals(listOf(invite), db.inviteDao().observeAll().first())
        assertEquals(invite, repo.getInvite(invite.id))

        repo.declineInvite(invite.id)
        assertEquals("DECLINED", repo.getInvite(invite.id)!!.status)

        // Deleted through the DAO; getInvite then returns null, as it does for an id never stored.
        db.inviteDao().delete(invite.id)
        assertNull(repo.getInvite(invite.id))
        assertNull(repo.getInvite("inv-unknown"))
    }

    @Test
    fun aRepeatedReceiveKeepsThePendingInviteOfThatPeerAndGroup() = runBlocking {
        val pair = repo.receivePairInvite("user-bob", "Bob", "PENDING")
        // While the peer's pair invite is pending, a repeat returns the same invite even when the
        // name differs.
        assertEquals(pair.id, repo.receivePairInvite("user-bob", "Robert", "PENDING").id)
        // A group invite from the same peer is not the pair invite, and each group is its own.
        val g1 = repo.receiveGroupInvite("user-bob", "Bob", "group-1", "One", "PENDING")
        assertNotEquals(pair.id, g1.id)
        assertEquals(g1.id, repo.receiveGroupInvite("user-bob", "Bob", "group-1", "One", "PENDING").id)
        assertNotEquals(g1.id, repo.receiveGroupInvite("user-bob", "Bob", "group-2", "Two", "PENDING").id)
        // Once answered, a new invite from the peer is stored as a new one.
        repo.acceptInvite(pair.id)
        // After the invite is accepted, the next one from the same peer gets a new id.
        assertNotEquals(pair.id, repo.receivePairInvite("user-bob", "Bob", "PENDING").id)
    }

    @Test
    fun aPeersAcceptMarksTheInvitesSentToItAndFinishedOnesArePurged() = runBlocking {
        val received = repo.receivePairInvite("user-a", "A", "PENDING")
        val sent = repo.sendPairInvite("user-a", "A")
        val other = repo.sendPairInvite("user-b", "B")
        // Marks only the invite sent to user-a as accepted. The received invite from user-a and
        // the invite sent to user-b stay pending.
        repo.acceptInviteSilently("user-a")
        assertEquals("ACCEPTED", repo.getInvite(sent.id)!!.status)
        assertEquals("PENDING", repo.getInvite(received.id)!!.status)
        // Removes the answered invite and keeps the pending one for user-b.
        db.inviteDao().deleteFinished()
        assertNull(repo.getInvite(sent.id))
        assertEquals("PENDING", repo.getInvite(other.id)!!.status)
    }
}
