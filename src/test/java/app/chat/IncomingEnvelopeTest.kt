/*
 * Feeds packets encrypted by B's cipher straight into the app's IncomingMessageHandler, with A as
 * the app's user, and checks what lands in A's store. Each test builds fresh TwoPhones in start
 * after installing the key store, and stop tears them down. The companion starts one signalling
 * server for the class. Envelopes are wrapped with WireFormat.wrapEnvelope naming the recipient,
 * and every plaintext here is a zero byte followed by the text.
 */
package app.chat

import app.data.files.ContentType
import app.data.files.GroupPacketCodec
import app.transport.ChannelType
import app.transport.IncomingMessage
import app.transport.TwoPhones
import app.transport.WireFormat
import device.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.SignalServer

/** What the app's IncomingMessageHandler makes of routed envelopes and group packets that B hands it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class IncomingEnvelopeTest {
    private lateinit var phones: TwoPhones
    /**
     * Read from the app component on each use rather than cached.
     */
    private val handler get() = phones.app.component.incomingMessageHandlerProvider.get()

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        phones = TwoPhones()
    }

    @After fun stop() = phones.stop()

    @Test fun anEnvelopeForAnotherUserIsDroppedAndOneForThisUserGivesItsBody() = with(phones) {
        val packet = runBlocking { b.cipher.encrypt(a.id, a.publicKey, byteArrayOf(0) + "for A".toByteArray()).getOrThrow() }
        runBlocking {
            handler.handleIncoming(IncomingMessage(b.id, WireFormat.wrapEnvelope("user-0000someone", packet), ChannelType.IP_WIFI))
            // Checked after the first handleIncoming returns: nothing is stored for an envelope
            // naming another user.
            assertEquals(0, a.rows(bAtA).size)
            handler.handleIncoming(IncomingMessage(b.id, WireFormat.wrapEnvelope(a.id, packet), ChannelType.IP_WIFI))
        }
        // Only the envelope addressed to A yields a row.
        assertEquals(listOf("for A"), a.rows(bAtA).map { String(it.localPlaintext!!) })
    }

    @Test fun aGroupPacketDecodesToItsGroupMessageIdSenderAndBody() = with(phones) {
        val groupId = "group-42"
        val sealed = runBlocking {
            // Group bodies are sealed under the session id that WireFormat.groupSessionId derives
            // from group, sender and recipient, not under A's id.
            b.cipher.encrypt(WireFormat.groupSessionId(groupId, b.id, a.id), a.publicKey, byteArrayOf(0) + "hi all".toByteArray()).getOrThrow()
        }
        val packet = GroupPacketCodec(b.cipher).encode(groupId, "m-1", b.id, a.id, sealed)
        val stored = runBlocking {
            handler.handleIncoming(IncomingMessage(b.id, WireFormat.wrapEnvelope(a.id, packet), ChannelType.IP_WIFI))
            app.component.groupRepositoryProvider.get().getUnreadIncoming(groupId)
        }.single()
        assertEquals(listOf("m-1", groupId, b.id, "hi all"), listOf(stored.id, stored.groupId, stored.senderUserId, String(stored.localPlaintext!!)))
    }

    @Test fun aGroupPacketThatFailedToDecryptIsTakenWhenResent() = with(phones) {
        val groupId = "group-42"
        val sealed = runBlocking {
            b.cipher.encrypt(WireFormat.groupSessionId(groupId, b.id, a.id), a.publicKey, byteArrayOf(0) + "again".toByteArray()).getOrThrow()
        }
        val codec = GroupPacketCodec(b.cipher)
        val stored = runBlocking {
            // The first body drops its last byte, so it cannot decrypt; resending the full body
            // under the same id "m-2" must still leave exactly one readable row.
            for (body in listOf(sealed.copyOf(sealed.size - 1), sealed)) {
                handler.handleIncoming(IncomingMessage(b.id, WireFormat.wrapEnvelope(a.id, codec.encode(groupId, "m-2", b.id, a.id, body)), ChannelType.IP_WIFI))
            }
            app.component.groupRepositoryProvider.get().getUnreadIncoming(groupId)
        }.single()
        assertEquals("again", String(stored.localPlaintext!!))
    }

    @Test fun anEditFromAContactLeavesAMessageItDidNotSendAlone() = with(phones) {
        // A row that A itself sent to B, which the edit then targets.
        val mine = runBlocking { a.messages.insertOutgoing(bAtA, "sealed".toByteArray(), ContentType.TEXT, "my own words".toByteArray(), null, null) }
        // Edit text: marker line, then the digest of the target's encrypted payload, then the new
        // text, in the form EditPayloadParser reads.
        val edit = "OSMEDIT1\n${a.messages.computeDigest(mine.encryptedPayload)}\nrewritten"
        val packet = runBlocking { b.cipher.encrypt(a.id, a.publicKey, byteArrayOf(0) + edit.toByteArray()).getOrThrow() }
        runBlocking { handler.handleIncoming(IncomingMessage(b.id, WireFormat.wrapEnvelope(a.id, packet), ChannelType.IP_WIFI)) }
        // The edit comes from B but names a message A sent, so the stored text stays as it was.
        assertEquals("my own words", String(a.rows(bAtA).single().localPlaintext!!))
    }

    @Test fun aSecondCollectorReturnsWhileTheFirstCollects() {
        // start() launches a collector each time it runs before the first one has set started.
        TwoPhones.waitFor("the first collector") { handler.started }
        // The second collect must return on its own within 5 s while the first collector runs; if
        // it hangs, withTimeout fails the test.
        runBlocking { withTimeout(5_000) { IncomingMessageCollector(handler).collect() } }
    }

    companion object {
        init { SignalServer().start().pointApp() }
    }
}
