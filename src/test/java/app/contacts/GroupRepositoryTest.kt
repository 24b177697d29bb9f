/*
 * Tests GroupRepository and its DAO over a database from testDatabase(), with a MediaFileCache on
 * the Robolectric application. The tests cover group creation and its member defaults, message
 * ordering and the group's updatedAt, renaming and deletion. They also cover per-member delivery
 * and read receipts, unread counts per group, and what upsertMember keeps for an existing member.
 */
package app.contacts

import app.chat.MediaFileCache
import chat.model.GroupMessage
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
class GroupRepositoryTest {
    private val db = testDatabase()
    /**
     * The DAO is also held directly, so stored rows can be checked without going through the
     * repository.
     */
    private val repo = GroupRepository(db.groupDao(), MediaFileCache(RuntimeEnvironment.getApplication()))
    private val dao = db.groupDao()

    @After
    fun close() = db.close()

    /**
     * Builds an outgoing text message from "user-me" with content bytes "c" plus the id and
     * timestamp at; the remaining flags are false or null.
     */
    private fun message(id: String, groupId: String, at: Long) =
        GroupMessage(id, groupId, "user-me", true, "c$id".toByteArray(), "TEXT", at, null, false, false, null, null, null)

    @Test
    fun aGroupWithMembersAndMessagesRoundTripsAndIsDeleted() = runBlocking {
        // The title is trimmed. The creator becomes the OWNER named "Me", and "user-bob", given no
        // name, joins as MEMBER.
        val group = repo.createGroup("  Friends ", "user-me", "Me", "user-bob", null, byteArrayOf(7))
        assertEquals(group, dao.findGroupById(group.id))
        assertEquals("Friends", group.title)
        val members = dao.findGroupMembers(group.id).sortedBy { it.userId }
        assertEquals(listOf("user-bob", "user-me"), members.map { it.userId })
        // A member without a display name is shown under its user id.
        assertEquals(listOf("user-bob", "Me"), members.map { it.displayName })
        // Members are sorted by user id, so the roles line up as bob then me.
        assertEquals(listOf("MEMBER", "OWNER"), members.map { it.role })

        // The offset keeps both message times after the group's creation time.
        val later = group.createdAt + 60_000
        repo.saveEncryptedMessage(message("m2", group.id, later))
        repo.saveEncryptedMessage(message("m1", group.id, later - 1))
        // Messages come back ordered by time, not by insertion: m1 at later - 1 precedes m2.
        assertEquals(listOf("m1", "m2"), dao.observeMessages(group.id).first().map { it.id })
        // The group moved up to its latest message; the late older one does not move it back.
        assertEquals(later, dao.findGroupById(group.id)!!.updatedAt)

        repo.renameGroup(group.id, " ")
        // A blank title falls back to "Group".
        assertEquals("Group", dao.findGroupById(group.id)!!.title)

        repo.deleteGroup(group.id)
        assertNull(dao.findGroupById(group.id))
        // Deleting the group also removes its members.
        assertTrue(dao.findGroupMembers(group.id).isEmpty())
    }

    @Test
    fun aMessageIsDeliveredOnlyOnceEveryMemberHasIt() = runBlocking {
        val group = repo.createGroup("G", "user-me", "Me", null, null, null)
        repo.saveEncryptedMessage(message("m1", group.id, 10))
        // Records that m1 was sent to user-a and user-b; receipts are then counted against this
        // set.
        repo.addMembers("m1", group.id, arrayListOf("user-a", "user-b"))

        // hasUnsentReceipt is true only for the receipt that completes the set. After user-a it is
        // false and delivered stays false; after user-b both become true.
        assertFalse(repo.hasUnsentReceipt("m1", "user-a"))
        assertFalse(dao.observeMessages(group.id).first().single().delivered)
        assertTrue(repo.hasUnsentReceipt("m1", "user-b"))
        assertTrue(dao.observeMessages(group.id).first().single().delivered)

        // A read receipt also counts as delivered for that member.
        assertFalse(repo.hasUnsyncedReceipt("m1", "user-a"))
        // Read receipts complete the same way, after which the message is marked read.
        assertTrue(repo.hasUnsyncedReceipt("m1", "user-b"))
        assertTrue(dao.observeMessages(group.id).first().single().isRead)
        // A message nobody was sent to has no receipts and is never complete.
        assertFalse(repo.hasUnsentReceipt("unknown", "user-a"))
    }

    @Test
    fun readingAGroupClearsOnlyItsUnreadIncomingMessages() = runBlocking {
        val group = repo.createGroup("G", "user-me", "Me", null, null, null)
        repo.saveEncryptedMessage(message("mine", group.id, 10))
        // Only this message is incoming and unread in the group. The "group-x" message belongs to
        // a group that was never created, yet it still gets an unread count.
        repo.saveEncryptedMessage(message("in", group.id, 20).copy(isOutgoing = false, senderUserId = "user-a"))
        repo.saveEncryptedMessage(message("other", "group-x", 30).copy(isOutgoing = false))
        assertEquals(listOf("in"), repo.getUnreadIncoming(group.id).map { it.id })
        assertEquals(mapOf(group.id to 1, "group-x" to 1), dao.observeUnreadCounts().first().associate { it.id to it.count })

        repo.markAllAsRead(group.id)
        assertTrue(repo.getUnreadIncoming(group.id).isEmpty())
        // Marking the group as read clears its count and leaves group-x's in place.
        assertEquals(listOf("group-x"), dao.observeUnreadCounts().first().map { it.id })
    }

    @Test
    fun anExistingMemberKeepsItsRoleKeyAndJoinTime() = runBlocking {
        val group = repo.createGroup("G", "user-me", "Me", "user-bob", "Bob", byteArrayOf(1))
        val before = dao.findGroupMembers(group.id).single { it.userId == "user-bob" }
        // For an existing member, the blank name, new key and OWNER role are ignored; the name,
        // role, join time and key all stay as stored.
        repo.upsertMember(group.id, "user-bob", " ", byteArrayOf(9), "OWNER")
        val after = dao.findGroupMembers(group.id).single { it.userId == "user-bob" }
        assertEquals("Bob", after.displayName)
        assertEquals("MEMBER", after.role)
        assertEquals(before.joinedAt, after.joinedAt)
        assertEquals(1.toByte(), after.publicKey!!.single())
        repo.removeMember(group.id, "user-bob")
        assertEquals(listOf("user-me"), dao.findGroupMembers(group.id).map { it.userId })
    }
}
