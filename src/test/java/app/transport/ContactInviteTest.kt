package app.transport

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import app.chat2.InvitesViewModel
import app.chat2.PairingViewModel
import app.inject.Failure
import app.inject.FileAttachment
import app.invite.InviteClickHandler
import chat.model.ChatInvite
import dagger.hilt.android.internal.modules.ApplicationContextModule
import device.AndroidKeyStoreStandIn
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * J11/J12: Bob invites Ana by her username from his pairing screen (InviteClickHandler 0); Ana, the
 * app as it is joined, answers from her invite list. Bob is a second component of the same
 * classes, on his own preferences, database and device key store.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ContactInviteTest {
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private lateinit var anaId: String
    private lateinit var bob: FileAttachment
    private lateinit var bobPairing: PairingViewModel
    private lateinit var anaInvites: InvitesViewModel

    private fun waitFor(what: String, cond: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runBlocking { cond() }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun <T : ViewModel> FileAttachment.viewModel(c: Class<T>): T =
        c.cast((viewModelComponentBuilder().savedStateHandle(SavedStateHandle()).build() as Failure).getHiltViewModelMap()[c]!!.get())

    // Each test's phones register anew on the one server; a fresh username is looked up to this test's Ana.
    private val anaName = "ana${System.nanoTime() % 1_000_000}"

    @Before fun phones() {
        AndroidKeyStoreStandIn.install()
        // Ana: her username, then the id her invite list derives from her key (which reloads the profile).
        app.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("username", anaName).putString("display_name", "Ana").commit()
        anaInvites = app.component.viewModel(InvitesViewModel::class.java)
        anaId = anaInvites.ensureUserIdentity()
        app.component.peerTransportProvider.get().startIpTransport(anaId)

        // Bob: another device, so a key store of his own.
        AndroidKeyStoreStandIn.install()
        val bobContext = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getSharedPreferences(n: String, mode: Int): SharedPreferences = app.getSharedPreferences("bob_$n", mode)
            override fun getDatabasePath(name: String): File = app.getDatabasePath("bob_$name")
        }
        bobContext.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("username", "bob_m").putString("display_name", "Bob").commit()
        bob = FileAttachment(ApplicationContextModule(bobContext))
        val bobManager = bob.contactInviteManagerProvider.get()
        bobManager.scope.launch { ChannelSetupJob(bobManager) }
        bobPairing = bob.viewModel(PairingViewModel::class.java)
        waitFor("Bob's identity") { bobPairing.localPeerIdState.value.isNotEmpty() }
        bob.peerTransportProvider.get().startIpTransport(bobPairing.localPeerIdState.value)
        waitFor("both online") { server.online().containsAll(listOf(anaId, bobPairing.localPeerIdState.value)) }
        assertNotEquals(anaId, bobPairing.localPeerIdState.value)

        InviteClickHandler(bobPairing, mutableStateOf(anaName), 0).invoke()
        waitFor("invite sent") { bobPairing.statusState.value.startsWith("Invite sent to $anaId") }
    }

    @After fun closeBobsPairServer() {
        bobPairing.ipPairServer.running.set(false); bobPairing.ipPairServer.serverSocket?.close()
    }

    private fun received(): ChatInvite {
        val invites = app.component.inviteRepositoryProvider.get()
        var found: ChatInvite? = null
        waitFor("Ana's invite") { found = invites.dao.findPendingInvite("PAIR", bobPairing.localPeerIdState.value, null); found != null }
        return found!!
    }

    @Test fun anInviteByUsernameAcceptedStoresTheContactOnBothSides() {
        val invite = received()
        assertEquals("Bob", invite.peerName)
        runBlocking { anaInvites.acceptInvite(invite.id) }
        assertEquals("Contact invite accepted", anaInvites.pendingInviteMutable.value)
        val bobId = bobPairing.localPeerIdState.value
        val anaContact = runBlocking { app.component.contactRepositoryProvider.get().dao.findByTransportId(bobId) }!!
        assertEquals("Bob", anaContact.displayName)
        // Keyed by the peer's id, as the existence check and the avatar store look it up.
        assertEquals(bobId, anaContact.id)
        waitFor("Bob's contact") { bob.contactRepositoryProvider.get().dao.findByTransportId(anaId) != null }
        assertEquals("ACCEPTED", runBlocking { app.component.inviteRepositoryProvider.get().getInvite(invite.id) }!!.status)
    }

    @Test fun aDeclinedInviteSendsPairRejectAndStoresNoContact() {
        val invite = received()
        runBlocking { anaInvites.declineInvite(invite.id) }
        assertEquals("Contact invite declined", anaInvites.pendingInviteMutable.value)
        // Bob's sent invite is marked declined when the pair_reject reaches him.
        waitFor("Bob told") { bob.inviteRepositoryProvider.get().dao.observeAll().first().single { it.peerUserId == anaId }.status == "DECLINED" }
        assertEquals("declined", server.received.last { it.json.get("type").asString == "pair_reject" }.json.get("reason").asString)
        assertNull(runBlocking { app.component.contactRepositoryProvider.get().dao.findByTransportId(bobPairing.localPeerIdState.value) })
    }

    companion object {
        private val server = SignalServer().start().also { it.pointApp() }

        init {
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
