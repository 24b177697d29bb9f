package app.transport

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat2.InvitesViewModel
import app.inject.Failure
import app.inject.FileAttachment
import chat.model.ChatInvite
import dagger.hilt.android.internal.modules.ApplicationContextModule
import device.AndroidKeyStoreStandIn
import java.io.File
import java.security.Security
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * Ana, the app as it is joined, invites Bob by his username on the pairing screen that the
 * home screen's add-contact button opens; Bob answers from his invite list. Bob is a second
 * component of the same classes, on his own preferences, database and device key store.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ContactInviteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private lateinit var anaId: String
    private lateinit var bobId: String
    private lateinit var bob: FileAttachment
    private lateinit var bobInvites: InvitesViewModel

    private fun waitFor(what: String, cond: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runBlocking { cond() }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun <T : ViewModel> FileAttachment.viewModel(c: Class<T>): T =
        c.cast((viewModelComponentBuilder().savedStateHandle(SavedStateHandle()).build() as Failure).getHiltViewModelMap()[c]!!.get())

    // Each test's phones register anew on the one server; a fresh username is looked up to this test's Bob.
    private val bobName = "bob${System.nanoTime() % 1_000_000}"

    @Before fun phones() {
        AndroidKeyStoreStandIn.install()
        // Ana: her username (an invite needs one), as her profile screen would have saved it.
        val profile = app.component.userProfileStoreProvider.get()
        profile.prefs.edit().putString("username", "ana_m").putString("display_name", "Ana").commit()
        profile.profileState.value = profile.loadProfile()
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(hasContentDescription("Add contact")).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // The screen shows her user id once her identity is ready.
        waitFor("Ana's identity") { shown("user-") }
        anaId = compose.onNode(hasText("user-", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        // The transport started as the data-channel switch starts it.
        app.component.peerTransportProvider.get().startIpTransport(anaId)

        // Bob: another device, so a key store of his own while his component is built.
        val anaStore = Security.getProvider(AndroidKeyStoreStandIn.NAME)
        AndroidKeyStoreStandIn.install()
        val bobContext = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getSharedPreferences(n: String, mode: Int): SharedPreferences = app.getSharedPreferences("bob_$n", mode)
            override fun getDatabasePath(name: String): File = app.getDatabasePath("bob_$name")
        }
        bobContext.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("username", bobName).putString("display_name", "Bob").commit()
        bob = FileAttachment(ApplicationContextModule(bobContext))
        val bobManager = bob.contactInviteManagerProvider.get()
        bobManager.scope.launch { ChannelSetupJob(bobManager) }
        bobInvites = bob.viewModel(InvitesViewModel::class.java)
        // The view model starts his transport itself; a second start here would race it.
        bobId = bobInvites.ensureUserIdentity()
        // The store the app opens by name is Ana's again; Bob's key manager keeps his open.
        Security.removeProvider(AndroidKeyStoreStandIn.NAME)
        Security.addProvider(anaStore)
        waitFor("both online") { server.online().containsAll(listOf(anaId, bobId)) }
        assertNotEquals(anaId, bobId)
    }

    @After fun closeAnasPairServer() {
        val pairServer = app.component.pairServerProvider.get()
        pairServer.running.set(false); pairServer.serverSocket?.close()
    }

    /** Ana types Bob's username into the field and taps Send invite. */
    private fun invite() {
        compose.onNode(hasSetTextAction() and hasText("User ID or username")).performTextReplacement(bobName)
        compose.onNodeWithText("Send invite (ID or username)").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("invite sent") { shown("Invite sent to $bobId") }
    }

    private fun received(): ChatInvite {
        val invites = bob.inviteRepositoryProvider.get()
        var found: ChatInvite? = null
        waitFor("Bob's invite") { found = invites.dao.findPendingInvite("PAIR", anaId, null); found != null }
        return found!!
    }

    @Test fun anInviteByUsernameAcceptedStoresTheContactOnBothSides() {
        // An empty field sends nothing: the job asks for an id or username.
        compose.onNodeWithText("Send invite (ID or username)").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Enter their User ID or username").assertExists()
        assertTrue(server.received.none { it.from == anaId && it.json.get("type").asString == "pair_invite" })

        invite()
        val invite = received()
        assertEquals("Ana", invite.peerName)
        runBlocking { bobInvites.acceptInvite(invite.id) }
        assertEquals("Contact invite accepted", bobInvites.pendingInviteMutable.value)
        val bobContact = runBlocking { bob.contactRepositoryProvider.get().dao.findByTransportId(anaId) }!!
        assertEquals("Ana", bobContact.displayName)
        // Keyed by the peer's id, as the existence check and the avatar store look it up.
        assertEquals(anaId, bobContact.id)
        waitFor("Ana's contact") { app.component.contactRepositoryProvider.get().dao.findByTransportId(bobId) != null }
        assertEquals("ACCEPTED", runBlocking { bob.inviteRepositoryProvider.get().getInvite(invite.id) }!!.status)
    }

    @Test fun aDeclinedInviteSendsPairRejectAndStoresNoContact() {
        invite()
        val invite = received()
        runBlocking { bobInvites.declineInvite(invite.id) }
        assertEquals("Contact invite declined", bobInvites.pendingInviteMutable.value)
        // Ana's sent invite is marked declined when the pair_reject reaches her.
        waitFor("Ana told") { app.component.inviteRepositoryProvider.get().dao.observeAll().first().single { it.peerUserId == bobId }.status == "DECLINED" }
        assertEquals("declined", server.received.last { it.json.get("type").asString == "pair_reject" }.json.get("reason").asString)
        assertNull(runBlocking { app.component.contactRepositoryProvider.get().dao.findByTransportId(bobId) })
    }

    companion object {
        private val server = SignalServer().start().also { it.pointApp() }

        init {
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
