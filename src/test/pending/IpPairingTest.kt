// NOT COMPILED (outside src/test/java): ready for when PairingViewModel joins the build (it needs
// app/transport/PeerTransport.kt, PeerTransport.setLocalPeerId and the pendingInvitesRepository.flushExpired
// of IpAddressPublisher). It passed against a stand-in PeerTransport with the members the pairing code calls
// and with the flushExpired launch left out; replace PeerTransport() with the real construction.
package app.chat2

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Base64
import app.auth.AuthUseCase
import app.auth.LocalIpProvider
import app.chat.UserProfileStore
import app.chat3.ActiveChatTracker
import app.chat3.ContactPhotoStore
import app.contacts.ContactRepository
import app.contacts.InviteRepository
import app.contacts.testDatabase
import app.crypto.ratchet.SessionStore
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.domain.notify.PairRequest
import app.domain.notify.PairServer
import app.domain.notify.PairingService
import app.rtc.ManualSignalPayload
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import app.transport.PeerPresenceStore
import app.transport.PeerTransport
import device.AndroidKeyStoreStandIn
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IpPairingTest {
    private fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun anAcceptedIpInviteIsAnsweredWithThisSidesKeyAndStored() {
        AndroidKeyStoreStandIn.install()
        val context: Context = RuntimeEnvironment.getApplication()
        val photos = ContactPhotoStore(context)
        val profiles = UserProfileStore(context, photos)
        val signal = SignalClient(profiles)
        val db = testDatabase()
        val keys = MessageLockManager(context)
        val webRtc = PeerConnectionManager(context, signal, PeerPresenceStore(), LicenseManager(context), ActiveChatTracker(context))
        val server = PairServer()
        val vm = PairingViewModel(webRtc, profiles, AuthUseCase(), LocalIpProvider(), keys, PeerTransport(),
            ContactRepository(db.contactDao()), InviteRepository(db.inviteDao()), SessionStore(context), server, PairingService(), photos, signal)
        waitFor("pairing server") { server.busy.value && vm.fingerprint.isNotEmpty() }
        webRtc.initialize(vm.localPeerIdState.value)

        val other = PeerConnectionManager(context, SignalClient(profiles), PeerPresenceStore(), LicenseManager(context), ActiveChatTracker(context))
            .also { it.initialize("user-bbbb00001111") }
        val otherKey = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair().public.encoded
        val offer = runBlocking { other.createManualOffer("Bo") }.getOrThrow()
        val request = PairRequest("user-bbbb00001111", Base64.encodeToString(otherKey, Base64.NO_WRAP), "BBBB 0000 1111", "Bo", null, offer.sdp, null)
        val answer = java.util.concurrent.CompletableFuture.supplyAsync { runBlocking { PairingService().requestPair("127.0.0.1", request) } }
        waitFor("incoming invite") { vm.errorState.value != null }
        assertEquals("Invite from Bo – Accept or Decline", vm.statusState.value)
        runBlocking { vm.acceptIpInvite() }
        val response = answer.get().getOrThrow()
        assertEquals(MessageLockManager.getIdentityBase64(keys).getOrThrow(), response.publicKeyB64)
        assertEquals(MessageLockManager.getIdentityFingerprint(keys).getOrThrow(), response.fingerprint)
        val stored = runBlocking { db.contactDao().findByTransportId("user-bbbb00001111") }!!
        assertArrayEquals(otherKey, stored.publicKey)

        assertTrue(other.applyManualAnswer(ManualSignalPayload(type = "answer", from = response.fromUserId, sdp = response.sdp)).isSuccess)
        waitFor("open channel") { other.isChannelOpen(response.fromUserId) }
        server.running.set(false); server.serverSocket?.close()
    }
}
