package app.transport

import app.data.files.ContentType
import app.transport.TwoPhones.Companion.waitFor
import device.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.SignalServer

/**
 * Direct messages between two phones: A is the app as joined (PeerTransport over IpTransport and
 * PeerConnectionManager, IncomingMessageHandler into its database), B a second set of the same classes.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DirectMessagePathTest {
    private lateinit var phones: TwoPhones

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        phones = TwoPhones()
    }

    @After fun stop() = phones.stop()

    @Test fun aTextArrivesAsTheSameTextAndTheSendersCopyBecomesDeliveredOnTheAck() = with(phones) {
        connect()
        val sent = a.sendText(b, bAtA, "Hello Bob")
        assertFalse(sent.delivered)
        waitFor("the text at B") { b.rows(aAtB).isNotEmpty() }
        val received = b.rows(aAtB).single()
        assertFalse(received.isOutgoing)
        assertEquals("Hello Bob", String(received.localPlaintext!!))
        waitFor("the ack at A") { a.rows(bAtA).single().delivered }
    }

    @Test fun aTextFromTheOtherSideIsStoredAndAcked() = with(phones) {
        connect()
        b.sendText(a, aAtB, "Hi Ann")
        waitFor("the text at A") { a.rows(bAtA).isNotEmpty() }
        assertEquals("Hi Ann", String(a.rows(bAtA).single().localPlaintext!!))
        waitFor("the ack at B") { b.rows(aAtB).single().delivered }
    }

    @Test fun anImageLargerThanOneChunkArrivesWhole() = with(phones) {
        connect()
        val image = ByteArray(3 * IpTransport.CHUNK_PAYLOAD + 123) { (it * 7 % 256).toByte() }
        runBlocking {
            val packet = a.cipher.encrypt(b.id, b.publicKey, byteArrayOf(ContentType.IMAGE.ordinal.toByte()) + image).getOrThrow()
            assertTrue(packet.size > IpTransport.CHUNK_PAYLOAD)
            a.messages.insertOutgoing(bAtA, packet, ContentType.IMAGE, image, null, null)
            assertTrue(a.transport.sendWithRetries(b.id, packet).isSuccess)
        }
        waitFor("the image at B") { b.rows(aAtB).isNotEmpty() }
        val row = b.rows(aAtB).single()
        assertEquals(ContentType.IMAGE, row.contentType)
        assertArrayEquals(image, row.localPlaintext)
        waitFor("the ack at A") { a.rows(bAtA).single().delivered }
    }

    @Test fun aMessageSentWhileThePeerIsAwayWaitsAndGoesWhenThePeerIsBack() = with(phones) {
        // No channel: the app's send gives up after its retries and the row stays undelivered.
        val queued = a.sendText(b, bAtA, "are you there?", deliver = false)
        val result = runBlocking { a.transport.sendWithRetries(b.id, queued.encryptedPayload) }
        assertTrue(result.isFailure)
        assertFalse(a.rows(bAtA).single().delivered)
        // B comes back: the channel opens, the outbox sweep sends the message, B acks it.
        connect()
        waitFor("the queued text at B") { b.rows(aAtB).isNotEmpty() }
        assertEquals("are you there?", String(b.rows(aAtB).single().localPlaintext!!))
        waitFor("the ack at A") { a.rows(bAtA).single().delivered }
    }

    companion object {
        // The signalling stand-in, before any application is made.
        init { SignalServer().start().pointApp() }
    }

    @Test fun onAnOpenChannelTheAppSendsItsProfileAndThePeerRenamesItsContact() = with(phones) {
        // A's own name and id, and the profile sync that MainActivity starts.
        val profiles = app.component.userProfileStoreProvider.get()
        profiles.prefs.edit().putString("display_name", "Ana").putString("user_id", a.id).commit()
        profiles.profileState.value = profiles.loadProfile()
        app.component.profileSyncServiceProvider.get().start()
        connect()
        waitFor("A's name at B") { runBlocking { b.contacts.dao.findById(aAtB) }!!.displayName == "Ana" }
    }

}
