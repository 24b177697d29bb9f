// PENDING: not compiled yet (src/test/pending is outside the build). GroupManager takes
// PeerConnectionManager, PeerTransport and NotificationHelper, which do not compile yet (issue 7).
// This test ran green against scratch stand-ins of those three with these members:
//   PeerConnectionManager() { requestConnection(peer, key); isChannelOpen(peer) = false }
//   PeerTransport() { trySendLive(peer, bytes) succeeds and records (peer, bytes) in `sent` }
//   NotificationHelper() { notifyGroupInvite(...) }
// Move it to src/test/java once they compile, and build the three as the real wiring does, with
// Bob's transport far end recording what Ana's PeerTransport sends (or IncomingMessageHandler
// receiving it) in place of `transport.sent`.
package app.transport

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.chat.MediaFileCache
import app.chat.UserProfileStore
import app.chat2.GroupChatViewModel
import app.chat2.RejectGroupKey
import app.chat3.ActiveChatTracker
import app.chat3.ContactPhotoStore
import app.chat3.NotificationHelper
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.contacts.InviteRepository
import app.contacts.testDatabase
import app.crypto.ratchet.SessionCipher
import app.crypto.ratchet.SessionStore
import app.data.files.GroupPacketCodec
import app.data.keys.MessageLockManager
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import device.AndroidKeyStoreStandIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.SignalServer

/** J24–J28: two phones, each with its own GroupManager, database and keys, through the stand-in signalling server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupManagerTest {
    private lateinit var server: SignalServer
    private val phones = mutableListOf<Phone>()
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    /** One phone: its preferences (profile, identity, sessions) apart from the other's. */
    private inner class Phone(val userId: String, name: String) {
        val ctx = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getSharedPreferences(n: String, mode: Int): SharedPreferences =
                app.getSharedPreferences("${this@Phone.userId}_$n", mode)
        }
        val keys: MessageLockManager
        val profile: UserProfileStore
        val db = testDatabase()
        val groups = GroupRepository(db.groupDao(), MediaFileCache(ctx))
        val invites = InviteRepository(db.inviteDao())
        val contacts = ContactRepository(db.contactDao())
        val signal: SignalClient
        val transport = PeerTransport()
        val codec: GroupPacketCodec
        val manager: GroupManager

        init {
            ctx.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("display_name", name).commit()
            AndroidKeyStoreStandIn.install()
            keys = MessageLockManager(ctx).also { it.ensureIdentityKeys() }
            profile = UserProfileStore(ctx, ContactPhotoStore(ctx))
            signal = SignalClient(profile).also { it.localId = userId; it.connect() }
            codec = GroupPacketCodec(SessionCipher(keys, SessionStore(ctx)))
            manager = GroupManager(groups, contacts, PeerConnectionManager(), signal, profile, codec, invites, NotificationHelper(), transport, keys)
            manager.scope.launch { manager.groupChatCollector() }
            waitFor { userId in server.online() }
            phones += this
        }

        val publicKey: ByteArray get() = keys.identityKey()!!
        suspend fun memberIds(groupId: String) = groups.groupDao.findGroupMembers(groupId).map { it.userId }.sorted()
    }

    @Before fun start() { server = SignalServer().start(); server.pointApp() }

    @After fun stop() {
        phones.forEach { it.signal.closed.set(true); it.signal.webSocket?.cancel(); it.db.close() }
        server.stop()
    }

    private fun waitFor(ms: Long = 5000, cond: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!runBlocking { cond() }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private val ana by lazy { Phone("user-ana000000001", "Ana") }
    private val bob by lazy { Phone("user-bob000000001", "Bob") }

    /** Ana, who has Bob as a contact, makes a group with him; Bob's invite is returned. */
    private fun groupWithInvite(title: String = "Trip"): Pair<String, chat.model.ChatInvite> = runBlocking {
        ana.contacts.addFromPairing(bob.userId, "Bob", bob.publicKey, "fp")
        val group = ana.manager.createGroup(title, ana.userId, bob.userId).getOrThrow()
        waitFor { bob.manager.activeGroupFlow.value != null }
        group.id to bob.manager.activeGroupFlow.value!!
    }

    private fun joined(): String = runBlocking {
        val (groupId, invite) = groupWithInvite()
        bob.manager.acceptInvite(invite, bob.userId).getOrThrow()
        waitFor { ana.invites.dao.findPendingInvite("GROUP", bob.userId, groupId) == null }
        groupId
    }

    @Test fun createdGroupIsStoredWithItsMembersAndTheInviteeGetsGroupInvite() = runBlocking {
        val (groupId, invite) = groupWithInvite()
        assertEquals("Trip", ana.groups.findGroupById(groupId)!!.title)
        assertEquals(listOf(ana.userId, bob.userId), ana.memberIds(groupId))
        assertEquals(groupId, invite.groupId)
        assertEquals("PENDING", invite.status)
        assertEquals(ana.userId, invite.peerUserId)
        assertTrue(invite.payloadJson!!.contains(bob.userId))
    }

    @Test fun acceptMakesTheInviteeAMemberOnBothSides() = runBlocking {
        val (groupId, invite) = groupWithInvite()
        bob.manager.acceptInvite(invite, bob.userId).getOrThrow()
        assertEquals(listOf(ana.userId, bob.userId), bob.memberIds(groupId))
        assertEquals("Trip", bob.groups.findGroupById(groupId)!!.title)
        assertEquals("ACCEPTED", bob.invites.getInvite(invite.id)!!.status)
        waitFor { ana.invites.dao.findPendingInvite("GROUP", bob.userId, groupId) == null }
        assertEquals(listOf(ana.userId, bob.userId), ana.memberIds(groupId))
    }

    @Test fun declineEndsThePendingInviteAndTheInviterDropsTheMember() = runBlocking {
        val (groupId, invite) = groupWithInvite()
        bob.manager.declineInvite(invite.id, bob.userId).getOrThrow()
        assertEquals("DECLINED", bob.invites.getInvite(invite.id)!!.status)
        assertNull(bob.groups.findGroupById(groupId))
        waitFor { ana.memberIds(groupId) == listOf(ana.userId) }
        assertNull(ana.invites.dao.findPendingInvite("GROUP", bob.userId, groupId))
    }

    @Test fun keyOfferAcceptedStoresTheKeyAndAGroupTextReachesTheMemberAndIsAcked() = runBlocking {
        val groupId = joined()
        // Bob has no key for Ana: his join offers his key, and Ana's acceptance brings hers.
        waitFor { ana.manager.pendingOffers.value.any { it.from == bob.userId } }
        ana.manager.acceptKeyOffer(bob.userId, groupId).getOrThrow()
        waitFor { bob.manager.getMemberPublicKey(groupId, ana.userId) != null }
        assertArrayEquals(ana.publicKey, bob.manager.getMemberPublicKey(groupId, ana.userId))
        assertTrue(ana.manager.pendingOffers.value.isEmpty())

        val text = "hello group"
        assertEquals(1, bob.manager.sendGroupMessage(groupId, bob.userId, text.toByteArray(), text.toByteArray(), "TEXT").getOrThrow())
        val (to, packet) = bob.transport.sent.single { it.first == ana.userId }
        assertEquals(ana.userId, to)
        val json = JSONObject(String(packet))
        assertEquals(groupId, json.getString("g"))
        val body = android.util.Base64.decode(json.getString("body"), 0)
        val plain = ana.codec.decodePacket(WireFormat.groupSessionId(groupId, bob.userId, ana.userId), bob.publicKey, body) as Result<*>
        assertEquals(text, String((plain.getOrThrow() as ByteArray).drop(1).toByteArray()))
        val messageId = json.getString("m")
        // Ana's gack: IncomingMessageHandler passes it to the repository.
        assertTrue(bob.groups.hasUnsentReceipt(messageId, ana.userId))
        assertTrue(bob.groups.groupDao.getReceiptsForMessage(messageId).all { it.delivered })
    }

    @Test fun aRejectedKeyOfferIsMarkedRejectedAtTheOfferer() = runBlocking {
        val groupId = joined()
        waitFor { ana.manager.pendingOffers.value.any { it.from == bob.userId } }
        val vm = GroupChatViewModel(ana.ctx, SavedStateHandle(mapOf("groupId" to groupId)), ana.groups, ana.contacts, ana.manager,
            ana.transport, ana.signal, ana.profile, ana.keys, ActiveChatTracker(ana.ctx))
        RejectGroupKey(vm, bob.userId)()
        assertEquals("Key exchange declined", vm.mutableDraft.value)
        assertTrue(ana.manager.pendingOffers.value.isEmpty())
        waitFor { bob.manager.keyOfferStates[ana.userId] == "REJECTED" }
    }

    @Test fun renameAndLeaveChangeTheStoredGroupAndReachTheOtherMember() = runBlocking {
        val groupId = joined()
        ana.manager.syncRename(groupId, ana.userId, "Holiday", null).getOrThrow()
        assertEquals("Holiday", ana.groups.findGroupById(groupId)!!.title)
        waitFor { bob.groups.findGroupById(groupId)?.title == "Holiday" }

        bob.manager.leaveGroup(groupId, bob.userId).getOrThrow()
        assertNull(bob.groups.findGroupById(groupId))
        waitFor { ana.memberIds(groupId) == listOf(ana.userId) }
    }

    @Test fun aBlankGroupNameBecomesGroup() = runBlocking {
        val group = ana.manager.createGroup("   ", ana.userId, null).getOrThrow()
        assertEquals("Group", ana.groups.findGroupById(group.id)!!.title)
        assertEquals(listOf(ana.userId), ana.memberIds(group.id))
    }
}
