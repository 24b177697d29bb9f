/*
 * Exercises the pairing screen end to end. @Before opens the screen from the home screen's
 * add-contact button and waits for the pair server to report busy. Each test then posts a
 * PairRequest through PairingService on a background future while the test thread keeps idling the
 * main looper, and answers the invite on screen. The accept case builds a second
 * PeerConnectionManager in-process as the other phone. It checks that the answer carries this
 * device's identity key and fingerprint, that the stored safety number comes from the sent key,
 * and that applying the answer opens a channel. The decline case also sends a raw malformed POST.
 */
package app.chat2

import android.os.Looper
import android.util.Base64
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.chat3.ActiveChatTracker
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.domain.notify.PairRequest
import app.domain.notify.PairingService
import app.rtc.ManualSignalPayload
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import app.transport.PeerPresenceStore
import device.AndroidKeyStoreStandIn
import java.io.File
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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

/** The pairing screen, opened from the home screen's add-contact button, takes an IP invite on port 38479. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class IpPairingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private val server get() = app.component.pairServerProvider.get()

    /**
     * Polls for up to 30 seconds, idling the main looper between checks; on timeout the check
     * fails with the given label. Idling is needed because Robolectric runs work posted to the
     * main looper only when it is idled.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Before fun open() {
        AndroidKeyStoreStandIn.install()
        ActivityScenario.launch(MainActivity::class.java)
        // Clicked by semantics, as in the home screen tests, rather than by touch.
        compose.onNode(hasContentDescription("Add contact")).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // Requests are posted only once the server's busy flag is true.
        waitFor("pairing server") { server.busy.value }
    }

    @After fun close() {
        // running is cleared before the socket is closed. serverSocket may be null, hence the safe
        // call.
        server.running.set(false); server.serverSocket?.close()
    }

    /** Waits for the screen to show [text], then taps the button labelled [button]. */
    private fun tap(text: String, button: String) {
        // fetchSemanticsNodes on onAllNodes returns an empty list instead of throwing, so it can
        // be polled until the text appears.
        waitFor(text) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(button)).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * A fresh P-256 public key in its encoded X.509 form, so each request carries a key the app
     * has never seen.
     */
    private fun otherKey() =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair().public.encoded

    /**
     * The blocking call runs on a pool thread because the test thread must keep idling the main
     * looper for the server to answer. The future completes with requestPair's Result.
     */
    private fun post(request: PairRequest) =
        CompletableFuture.supplyAsync { runBlocking { PairingService().requestPair("http://127.0.0.1/", request) } }

    @Test fun anAcceptedIpInviteIsAnsweredWithThisSidesKeyAndStored() {
        // The transport started as the data-channel switch starts it (the switch is off at first).
        val me = compose.onNode(hasText("user-", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        app.component.peerTransportProvider.get().startIpTransport(me)
        // On its signalling connect without TURN credentials the app runs one recovery that disposes
        // every connection not yet open; the invite comes after it.
        val pcm = app.component.peerConnectionManagerProvider.get()
        // The invite must come after the recovery, otherwise the recovery would dispose its
        // connection. The extra 300 ms sleep leaves room for the recovery to finish.
        waitFor("post-connect recovery") { pcm.lastRecoveryAt.get() != 0L }
        Thread.sleep(300)
        // The other phone: built from the same classes by hand.
        val other = PeerConnectionManager(app, SignalClient(app.component.userProfileStoreProvider.get()), PeerPresenceStore(),
            LicenseManager(app), ActiveChatTracker(app)).also { it.initialize("user-bbbb00001111") }
        val key = otherKey()
        // The other phone's offer SDP travels inside the pair request.
        val offer = runBlocking { other.createManualOffer("Bo") }.getOrThrow()
        // The request claims the fingerprint "BBBB 0000 1111". A later assertion shows that the
        // stored safety number ignores this claim.
        val answer = post(PairRequest("user-bbbb00001111", Base64.encodeToString(key, Base64.NO_WRAP), "BBBB 0000 1111", "Bo", null, offer.sdp, null))
        // The invite text contains an en dash, which must match exactly.
        tap("Invite from Bo – Accept or Decline", "Accept")
        // Polled through waitFor rather than blocking on get(), so the main looper keeps running
        // while the server answers.
        waitFor("the answer") { answer.isDone }
        val response = answer.get().getOrThrow()
        val keys: MessageLockManager = app.component.messageLockManagerProvider.get()
        // The answer must carry this device's identity key and fingerprint, read from
        // MessageLockManager.
        assertEquals(MessageLockManager.getIdentityBase64(keys).getOrThrow(), response.publicKeyB64)
        assertEquals(MessageLockManager.getIdentityFingerprint(keys).getOrThrow(), response.fingerprint)
        // The contact is stored after the answer has gone out.
        val contacts = app.component.contactRepositoryProvider.get().dao
        // The contact is written only after the answer has gone out, so it is polled rather than
        // read once.
        waitFor("the contact") { runBlocking { contacts.findByTransportId("user-bbbb00001111") } != null }
        val stored = runBlocking { contacts.findByTransportId("user-bbbb00001111") }!!
        assertArrayEquals(key, stored.publicKey)
        // Its safety number comes from the key, not from the fingerprint the request claims.
        assertEquals(MessageLockManager.fingerprintOf(key), stored.safetyNumber)

        // Completing the other phone's side with the returned SDP should lead to an open channel
        // to this device's user id.
        assertTrue(other.applyManualAnswer(ManualSignalPayload(type = "answer", from = response.fromUserId, sdp = response.sdp)).isSuccess)
        waitFor("open channel") { other.isChannelOpen(response.fromUserId) }
        // The connected contact's conversation opens; its top bar names the contact.
        compose.onNodeWithText("Bo").assertExists()
    }

    @Test fun aDeclinedInviteGets403AndAMalformedOne400() {
        // A bare "v=0" SDP is enough here because the invite is declined before any connection is
        // made.
        val answer = post(PairRequest("user-cccc00001111", Base64.encodeToString(otherKey(), Base64.NO_WRAP), "CCCC", "Cy", null, "v=0", null))
        tap("Invite from Cy – Accept or Decline", "Decline")
        waitFor("the answer") { answer.isDone }
        // The refusal reaches PairingService as a failed Result whose message is "declined".
        assertEquals("declined", answer.get().exceptionOrNull()!!.message)
        // A declined invite stores no contact.
        assertNull(runBlocking { app.component.contactRepositoryProvider.get().dao.findByTransportId("user-cccc00001111") })

        // A POST whose body lacks the pairing fields must be answered with a 400 status line.
        // Content-Length uses body.length, which equals the byte count only because the body is
        // ASCII.
        Socket("127.0.0.1", 38479).use { s ->
            val body = """{"type":"hello"}"""
            s.getOutputStream().write("POST /pair HTTP/1.1\r\nContent-Length: ${body.length}\r\n\r\n$body".toByteArray())
            assertEquals("HTTP/1.1 400 Bad Request", s.getInputStream().bufferedReader().readLine())
        }
    }

    companion object {
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
