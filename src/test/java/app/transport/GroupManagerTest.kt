/*
 * Two Phone objects talk through one SignalServer and HttpStandIns, which the companion object
 * starts once for the whole class. Ana uses the application's own component; Bob uses a
 * FileAttachment built over a context whose preferences and databases carry a bob_ prefix.
 * Building a Phone sets its username and user id, ensures identity keys, starts its IP transport
 * and group collector, and waits until the server lists it online. groupWithInvite and joined
 * bring a group to the invited or joined stage. Tests then drive GroupManager directly, go through
 * GroupChatViewModel from the Hilt view model map, or hand packets straight to a phone's
 * IncomingMessageHandler.
 */
package app.transport

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.chat.MediaFileCache
import app.chat2.GroupChatViewModel
import app.chat2.RejectGroupKey
import app.chat2.SendTextJob
import app.chat2.inviteByUsername
import app.inject.FileAttachment
import app.inject.Failure
import dagger.hilt.android.internal.modules.ApplicationContextModule
import device.AndroidKeyStoreStandIn
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * Two phones through the stand-in signalling server. Ana is the app as it is joined; Bob
 * is a second component of the same classes on his own preferences and database.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GroupManagerTest {
    /**
     * The key store is installed before the application is first read, which under lazy
     * application loading is when the application is created.
     */
    private val app: SecureChatApp by lazy { AndroidKeyStoreStandIn.install(); ApplicationProvider.getApplicationContext() }

    /** One phone: its component, and the user id its transport was started with. */
    private inner class Phone(val component: FileAttachment, val userId: String) {
        val manager: GroupManager get() = component.groupManagerProvider.get()
        val groups get() = component.groupRepositoryProvider.get()
        val invites get() = component.inviteRepositoryProvider.get()
        val signal get() = component.signalClientProvider.get()
        /**
         * !! fails if no identity key exists; init calls ensureIdentityKeys before anything reads
         * this.
         */
        val publicKey: ByteArray get() = component.messageLockManagerProvider.get().identityKey()!!

        /** Registered with the server under this username (fresh per test: the server outlives the tests). */
        val username = userId.substring(5, 8) + System.nanoTime() % 1_000_000

        init {
            // The username is characters 5 to 7 of the id plus a number below 1 000 000. For
            // example, user-ana000000001 gives ana followed by up to six digits, such as
            // ana482913.
            component.userProfileStoreProvider.get().prefs.edit().putString("username", username).commit()
            component.userProfileStoreProvider.get().setUserId(userId)
            component.messageLockManagerProvider.get().ensureIdentityKeys()
            component.peerTransportProvider.get().startIpTransport(userId)
            // active is checked and set before launching, so an already active manager does not
            // get a second collector.
            if (!manager.active) { manager.active = true; manager.scope.launch { manager.groupChatCollector() } }
            waitFor { userId in server.online() }
        }

        /**
         * Sorting makes the list independent of database order. user-ana sorts before user-bob, so
         * the expected lists read Ana then Bob.
         */
        suspend fun memberIds(groupId: String) = groups.groupDao.findGroupMembers(groupId).map { it.userId }.sorted()

        /** What this phone's IncomingMessageHandler makes of [bytes] arriving from [from]. */
        suspend fun receive(from: String, bytes: ByteArray) =
            component.incomingMessageHandlerProvider.get().handleIncoming(IncomingMessage(from, bytes, ChannelType.IP_WIFI))
    }

    /**
     * Preference and database names gain a bob_ prefix. getApplicationContext returns this
     * wrapper, so code asking for the application context stays on Bob's files.
     */
    private fun bobContext(): Context = object : ContextWrapper(app) {
        override fun getApplicationContext(): Context = this
        override fun getSharedPreferences(n: String, mode: Int): SharedPreferences = app.getSharedPreferences("bob_$n", mode)
        override fun getDatabasePath(name: String): File = app.getDatabasePath("bob_$name")
    }

    private fun waitFor(ms: Long = 5000, cond: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // cond is suspend, so each poll runs it in its own runBlocking. Polls are 20 ms apart, and
        // check throws once ms has passed.
        while (!runBlocking { cond() }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private val ana by lazy { Phone(app.component, "user-ana000000001") }
    private val bob by lazy { Phone(FileAttachment(ApplicationContextModule(bobContext())), "user-bob000000001") }

    /** The next test's phones register under the same user ids; a phone left connected would take them over. */
    @After fun stop() {
        ana.component.peerTransportProvider.get().stopAll()
        bob.component.peerTransportProvider.get().stopAll()
    }

    /** Ana, who has Bob as a contact, makes a group with him; Bob's invite is returned. */
    private fun groupWithInvite(title: String = "Trip"): Pair<String, chat.model.ChatInvite> = runBlocking {
        // Ana stores Bob as a contact with his public key before creating the group with him as
        // invitee.
        ana.component.contactRepositoryProvider.get().addFromPairing(bob.userId, "Bob", bob.publicKey, "fp")
        val group = ana.manager.createGroup(title, ana.userId, bob.userId).getOrThrow()
        // Bob's activeGroupFlow turning non-null shows his invite arrived, and that value is
        // returned as the invite.
        waitFor { bob.manager.activeGroupFlow.value != null }
        group.id to bob.manager.activeGroupFlow.value!!
    }

    private fun joined(): String = runBlocking {
        val (groupId, invite) = groupWithInvite()
        bob.manager.acceptInvite(invite, bob.userId).getOrThrow()
        // Once Ana has no pending GROUP invite for Bob in this group, she has handled his
        // acceptance.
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

    @Test fun keyOfferAcceptedStoresTheKeyAndAGroupTextFromTheGroupScreenReachesTheMemberAndIsAcked() = runBlocking {
        val groupId = joined()
        // Bob has no key for Ana: his join offers his key, and Ana's acceptance brings hers.
        waitFor { ana.manager.pendingOffers.value.any { it.from == bob.userId } }
        ana.manager.acceptKeyOffer(bob.userId, groupId).getOrThrow()
        // Ana's acceptance has reached Bob once he can read her public key for the group.
        waitFor { bob.manager.getMemberPublicKey(groupId, ana.userId) != null }
        assertTrue(ana.manager.pendingOffers.value.isEmpty())

        val text = "hello group"
        // Sent as the group screen sends it.
        val vm = groupScreen(groupId)
        // SendTextJob is built and then invoked; the draft then reports one member, Bob.
        SendTextJob(vm, text)()
        assertEquals("Sent to 1 member(s)", vm.mutableDraft.value)
        // No channel is open here: the packet Ana stored is what her transport queued for Bob.
        val sent = ana.groups.groupDao.observeMessages(groupId).first().single()
        // The stored encryptedPayload is passed to MediaFileCache.loadMedia, and the loaded bytes
        // are JSON whose g field is the group id.
        val packet = MediaFileCache.loadMedia(sent.encryptedPayload)!!
        assertEquals(groupId, JSONObject(String(packet)).getString("g"))
        bob.receive(ana.userId, packet)
        val received = bob.groups.groupDao.observeMessages(groupId).first().single()
        assertEquals(text, String(MediaFileCache.loadMedia(received.localPlaintext)!!))
        // Bob's gack, as his handler sends it, marks Ana's copy delivered.
        ana.receive(bob.userId, ("OSC1" + JSONObject().put("t", "gack").put("g", groupId).put("m", sent.id)).toByteArray())
        assertTrue(ana.groups.groupDao.getReceiptsForMessage(sent.id).all { it.delivered })
    }

    @Test fun aRejectedKeyOfferIsMarkedRejectedAtTheOfferer() = runBlocking {
        val groupId = joined()
        waitFor { ana.manager.pendingOffers.value.any { it.from == bob.userId } }
        val vm = groupScreen(groupId)
        RejectGroupKey(vm, bob.userId)()
        assertEquals("Key exchange declined", vm.mutableDraft.value)
        assertTrue(ana.manager.pendingOffers.value.isEmpty())
        waitFor { bob.manager.keyOfferStates[ana.userId] == "REJECTED" }
    }

    @Test fun aMemberIsAddedByUsernameAndAnUnknownUsernameIsNotFound() = runBlocking {
        // A null invitee makes a group with Ana alone, so members are added only by username
        // below.
        val group = ana.manager.createGroup("Trip", ana.userId, null).getOrThrow()
        val vm = groupScreen(group.id)
        vm.inviteByUsername("nobody0000")
        assertEquals("Username not found \u2013 peer must set username in profile and be online once", vm.mutableDraft.value)
        vm.inviteByUsername(bob.username)
        assertEquals("Invite sent", vm.mutableDraft.value)
        // Once Bob's invite shows this group, Ana already lists him as a member, with no accept
        // from him.
        waitFor { bob.manager.activeGroupFlow.value?.groupId == group.id }
        assertEquals(listOf(ana.userId, bob.userId), ana.memberIds(group.id))
    }

    @Test fun renameAndLeaveChangeTheStoredGroupAndReachTheOtherMember() = runBlocking {
        val groupId = joined()
        // syncRename changes Ana's stored title at once and sends it to Bob, whose copy is polled
        // for.
        ana.manager.syncRename(groupId, ana.userId, "Holiday", null).getOrThrow()
        assertEquals("Holiday", ana.groups.findGroupById(groupId)!!.title)
        waitFor { bob.groups.findGroupById(groupId)?.title == "Holiday" }

        bob.manager.leaveGroup(groupId, bob.userId).getOrThrow()
        // Leaving removes the group from Bob's store straight away; Ana drops him when the leave
        // reaches her.
        assertNull(bob.groups.findGroupById(groupId))
        waitFor { ana.memberIds(groupId) == listOf(ana.userId) }
    }

    @Test fun aBlankGroupNameBecomesGroup() = runBlocking {
        // A title of spaces is stored as Group, and a null invitee leaves Ana the only member.
        val group = ana.manager.createGroup("   ", ana.userId, null).getOrThrow()
        assertEquals("Group", ana.groups.findGroupById(group.id)!!.title)
        assertEquals(listOf(ana.userId), ana.memberIds(group.id))
    }

    /** Ana's group screen, as the route group/{groupId} gets its view model. */
    private fun groupScreen(groupId: String): GroupChatViewModel {
        // The SavedStateHandle carries groupId, and the built component is cast to Failure to
        // reach its Hilt view model map.
        val models = ana.component.viewModelComponentBuilder().savedStateHandle(SavedStateHandle(mapOf("groupId" to groupId))).build() as Failure
        return models.getHiltViewModelMap()[GroupChatViewModel::class.java]!!.get() as GroupChatViewModel
    }

    companion object {
        /**
         * One server per class load serves every test, which is why usernames are fresh and stop
         * frees the user ids.
         */
        private val server = SignalServer().start().also { it.pointApp() }

        init {
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
