package app.chat2

import android.content.Context
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.chat3.ActiveChatTracker
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.domain.notify.PairRequest
import app.domain.notify.PairingService
import app.inject.Failure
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** J13: the pairing screen's view model, as the app builds it, takes an IP invite on port 38479. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class IpPairingTest {
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private lateinit var vm: PairingViewModel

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
        val models = app.component.viewModelComponentBuilder().savedStateHandle(SavedStateHandle()).build() as Failure
        vm = models.getHiltViewModelMap()[PairingViewModel::class.java]!!.get() as PairingViewModel
        waitFor("pairing server") { vm.ipPairServer.busy.value && vm.fingerprint.isNotEmpty() }
    }

    @After fun close() {
        vm.ipPairServer.running.set(false); vm.ipPairServer.serverSocket?.close()
    }

    private fun otherKey() =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair().public.encoded

    private fun post(request: PairRequest) =
        CompletableFuture.supplyAsync { runBlocking { PairingService().requestPair("http://127.0.0.1/", request) } }

    @Test fun anAcceptedIpInviteIsAnsweredWithThisSidesKeyAndStored() {
        // The transport started as the data-channel switch starts it (no activity runs here).
        app.component.peerTransportProvider.get().startIpTransport(vm.localPeerIdState.value)
        // On its signalling connect without TURN credentials the app runs one recovery that disposes
        // every connection not yet open; the invite comes after it.
        val pcm = app.component.peerConnectionManagerProvider.get()
        waitFor("post-connect recovery") { pcm.lastRecoveryAt.get() != 0L }
        Thread.sleep(300)
        // The other phone: built from the same classes by hand.
        val other = PeerConnectionManager(app, SignalClient(app.component.userProfileStoreProvider.get()), PeerPresenceStore(),
            LicenseManager(app), ActiveChatTracker(app)).also { it.initialize("user-bbbb00001111") }
        val key = otherKey()
        val offer = runBlocking { other.createManualOffer("Bo") }.getOrThrow()
        val answer = post(PairRequest("user-bbbb00001111", Base64.encodeToString(key, Base64.NO_WRAP), "BBBB 0000 1111", "Bo", null, offer.sdp, null))
        waitFor("incoming invite") { vm.errorState.value != null }
        assertEquals("Invite from Bo – Accept or Decline", vm.statusState.value)
        runBlocking { vm.acceptIpInvite() }
        val response = answer.get().getOrThrow()
        val keys: MessageLockManager = app.component.messageLockManagerProvider.get()
        assertEquals(MessageLockManager.getIdentityBase64(keys).getOrThrow(), response.publicKeyB64)
        assertEquals(MessageLockManager.getIdentityFingerprint(keys).getOrThrow(), response.fingerprint)
        val stored = runBlocking { app.component.contactRepositoryProvider.get().dao.findByTransportId("user-bbbb00001111") }!!
        assertArrayEquals(key, stored.publicKey)

        assertTrue(other.applyManualAnswer(ManualSignalPayload(type = "answer", from = response.fromUserId, sdp = response.sdp)).isSuccess)
        waitFor("open channel") { other.isChannelOpen(response.fromUserId) }
    }

    @Test fun aDeclinedInviteGets403AndAMalformedOne400() {
        val answer = post(PairRequest("user-cccc00001111", Base64.encodeToString(otherKey(), Base64.NO_WRAP), "CCCC", "Cy", null, "v=0", null))
        waitFor("incoming invite") { vm.errorState.value != null }
        vm.declineIpInvite()
        assertEquals("declined", answer.get().exceptionOrNull()!!.message)
        assertNull(runBlocking { app.component.contactRepositoryProvider.get().dao.findByTransportId("user-cccc00001111") })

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
