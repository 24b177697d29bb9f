/*
 * Runs two SessionCipher instances against each other in one Robolectric process, each built from
 * its own MessageLockManager identity and its own SessionStore. Each side names its peer by a user
 * id and passes the peer's identity public key to both encrypt and decrypt. Packets go straight
 * from send on one device to read on the other. The tests check that the first byte is fixed at 2,
 * that altered packets are refused without leaving session state behind, and that messages
 * arriving out of order decrypt exactly once.
 */
package app.crypto.ratchet

import android.app.Application
import android.content.Context
import app.data.keys.MessageLockManager
import device.AndroidKeyStoreStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionCipherTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Keeps the store next to the cipher so tests can look at the saved session state, and keeps
     * the public key that peers pass in.
     */
    private class Device(val cipher: SessionCipher, val store: SessionStore, val publicKey: ByteArray)

    /** A new device with its own identity (the keystore opened here keeps this device's keys). */
    private fun device(): Device {
        AndroidKeyStoreStandIn.install()
        // Clears that preference file so the new device starts with nothing stored there before
        // its identity is created.
        context.getSharedPreferences("identity_soft_v1", Context.MODE_PRIVATE).edit().clear().commit()
        val keys = MessageLockManager(context)
        keys.ensureIdentityKeys()
        val store = SessionStore(context)
        // identityKey() is non-null only after ensureIdentityKeys, which is why that call comes
        // first.
        return Device(SessionCipher(keys, store), store, keys.identityKey()!!)
    }

    /**
     * getOrThrow makes a failed encryption fail the test at the send itself.
     */
    private fun Device.send(to: String, peer: Device, text: String) =
        cipher.encrypt(to, peer.publicKey, text.toByteArray()).getOrThrow()

    private fun Device.read(from: String, peer: Device, packet: ByteArray) =
        cipher.decrypt(from, peer.publicKey, packet)

    @Test
    fun messagesDecryptAtThePeerInBothDirections() {
        val a = device()
        val b = device()
        for (i in 1..3) {
            val packet = a.send("user-b", b, "hello $i")
            // Every packet starts with byte 2; the next test shows that a packet starting with 3
            // is refused.
            assertEquals(2, packet[0].toInt())
            assertEquals("hello $i", String(b.read("user-a", a, packet).getOrThrow()))
        }
        // The first message in the other direction; b has only received so far.
        assertEquals("reply", String(a.read("user-b", b, b.send("user-a", a, "reply")).getOrThrow()))
        assertEquals("again", String(b.read("user-a", a, a.send("user-b", b, "again")).getOrThrow()))
    }

    @Test
    fun changedBytesAndOtherVersionsAreRefusedWithoutHarmToTheSession() {
        val a = device()
        val b = device()
        val packet = a.send("user-b", b, "secret")
        // Only the version byte differs from a valid packet.
        val foreign = packet.copyOf().also { it[0] = 3 }
        assertTrue(b.read("user-a", a, foreign).isFailure)
        // A refused first packet leaves no saved session for the sender.
        assertNull(b.store.loadState("user-a"))
        // Flips the lowest bit of byte 5 and of the last byte, one at a time; each altered packet
        // is refused.
        for (i in listOf(5, packet.size - 1)) {
            val changed = packet.copyOf().also { it[i] = (it[i].toInt() xor 1).toByte() }
            assertTrue(b.read("user-a", a, changed).isFailure)
        }
        // The untouched packet still opens, so the refused attempts did not move the receiving
        // state on.
        assertEquals("secret", String(b.read("user-a", a, packet).getOrThrow()))
        // A contact key that is no EC key is refused before any session is made.
        assertTrue(a.cipher.encrypt("user-c", ByteArray(91), "x".toByteArray()).isFailure)
        // The failed encrypt saved no session for "user-c" either.
        assertNull(a.store.loadState("user-c"))
    }

    @Test
    fun lateMessagesDecryptOnceFromStoredSkippedKeys() {
        val a = device()
        val b = device()
        val packets = (1..3).map { a.send("user-b", b, "m$it") }
        // Reading the third message first keeps keys for the two skipped ones.
        assertEquals("m3", String(b.read("user-a", a, packets[2]).getOrThrow()))
        assertEquals(2, b.store.loadState("user-a")!!.skipped.size)
        assertEquals("m1", String(b.read("user-a", a, packets[0]).getOrThrow()))
        assertEquals("m2", String(b.read("user-a", a, packets[1]).getOrThrow()))
        // The stored key for m2 was used up by the previous read, so a replay fails.
        assertTrue(b.read("user-a", a, packets[1]).isFailure)
        // A late message of an earlier chain still opens after the ratchet has turned.
        val early = a.send("user-b", b, "early")
        // a reads b's reply, which turns a's ratchet, so "late" goes out on a new chain.
        assertEquals("turn", String(a.read("user-b", b, b.send("user-a", a, "turn")).getOrThrow()))
        val late = a.send("user-b", b, "late")
        assertEquals("late", String(b.read("user-a", a, late).getOrThrow()))
        // "early" opens after "late" although its chain is no longer the current one.
        assertEquals("early", String(b.read("user-a", a, early).getOrThrow()))
    }
}
