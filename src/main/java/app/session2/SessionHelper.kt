/*
 * A double ratchet over P-256 with AES-256-GCM. It encrypts and decrypts packets and reads back
 * saved ratchet state. Both encryptMessage and decryptMessage work on a copy of the given state
 * and return the new state with their output, so the caller must keep the returned state for the
 * next call. Keys come from rootStep, which runs HKDF on the root key and an ECDH output to make a
 * new chain, and from chainStep, which runs HMAC to turn a chain key into message keys. Decryption
 * first looks for a stored skipped key, then ratchets when the peer's key changes, then stores
 * keys for skipped numbers up to the received one.
 */
package app.session2

import android.util.Base64
import app.crypto.ratchet.RatchetState
import app.crypto.ratchet.SkippedKey
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Kind 12: the ratchet codec of SessionCipher and SessionStore – HKDF, the P-256 double ratchet
 * over [RatchetState], the v2 packet and the stored state layout.
 *
 * Packet: `[2][u16 ratchet key length][ratchet public key, X.509][i32 previous chain length]
 * [i32 message number][12-byte IV][AES-256-GCM ciphertext and tag]`; everything before the IV is
 * the associated data. Before a peer has sent a ratchet key, its identity key stands in for it.
 */
class SessionHelper(private val kind: Int) {

    /** HKDF-SHA256 with a zero salt: extract from [ikm], then expand to [length] bytes for [info]. */
    fun hkdfExpand(ikm: ByteArray, info: ByteArray, length: Int): ByteArray =
        hkdf(ByteArray(32), ikm, info, length)

    /**
     * Opens a new sending chain only when there is none, then advances it once for each message.
     */
    fun encryptMessage(
        state: RatchetState,
        plaintext: ByteArray,
        recipientIdentityPublic: ByteArray
    ): Pair<RatchetState, ByteArray> {
        // Copying first leaves the caller's state untouched if anything below throws; the skipped
        // map gets its own copy because copy alone would share it.
        val s = copyOf(state)
        if (s.sendChainKey == null) {
            val local = newRatchetKeyPair()
            // Before the peer has sent a ratchet key, the peer's identity key is used for the
            // exchange.
            val remote = s.dhRemotePublic ?: recipientIdentityPublic
            rootStep(s, ecdh(local.private, remote), sending = true)
            s.dhLocal = local
            // Records how many messages went out on the old chain, so the peer can store keys for
            // any of them still in transit.
            s.prevChainLength = s.sendN
            s.sendN = 0
        }
        val (nextChain, messageKey) = chainStep(s.sendChainKey!!)
        s.sendChainKey = nextChain
        // The header carries sendN before the increment, so the first message on a chain says 0
        // and leaves sendN at 1.
        val header = header(s.dhLocal!!.public.encoded, s.prevChainLength, s.sendN)
        s.sendN++
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        // The header is authenticated as associated data, so a changed number or key makes
        // decryption fail.
        val sealed = aead(Cipher.ENCRYPT_MODE, messageKey, iv, header, plaintext)
        // GCM appends the 16-byte tag to the ciphertext.
        return s to (header + iv + sealed)
    }

    fun decryptMessage(
        state: RatchetState,
        packet: ByteArray,
        identityPrivate: PrivateKey?
    ): Pair<RatchetState, ByteArray> {
        val s = copyOf(state)
        val buf = ByteBuffer.wrap(packet)
        // The version byte must be 2.
        require(buf.get() == VERSION) { "Not v2" }
        val keyLen = buf.short.toInt() and 0xFFFF
        // Room must remain for the two ints, the IV and the tag. For a 200-byte packet, 197 bytes
        // remain here, so the key may be at most 197 − 8 − 12 − 16 = 161 bytes.
        require(keyLen in 1..buf.remaining() - 8 - IV_LENGTH - TAG_BYTES) { "Bad ratchet key length" }
        val remote = ByteArray(keyLen).also { buf.get(it) }
        val prevChain = buf.int
        val n = buf.int
        require(prevChain >= 0 && n >= 0) { "Bad message number" }
        // The associated data is every byte read so far, the same bytes the sender built with
        // header.
        val header = packet.copyOfRange(0, buf.position())
        val iv = ByteArray(IV_LENGTH).also { buf.get(it) }
        val sealed = packet.copyOfRange(buf.position(), packet.size)

        val chainId = chainId(remote)
        // An out-of-order message uses its stored key once; the key is removed and the updated
        // state is returned.
        s.skipped.remove("$chainId:$n")?.let {
            return s to aead(Cipher.DECRYPT_MODE, it.messageKey, iv, header, sealed)
        }
        // A ratchet key that differs from the last one means the peer has started a new sending
        // chain.
        if (s.dhRemotePublic == null || !remote.contentEquals(s.dhRemotePublic)) {
            // A new ratchet key from the peer: keep the keys still owed on the old chain, then
            // step the root for the new receiving chain and for a new sending chain of our own.
            s.dhRemotePublic?.let { old -> if (s.recvChainKey != null) skipTo(s, chainId(old), prevChain) }
            // Before we have our own ratchet key, the identity private key pairs with the sender's
            // use of our identity public key.
            val ownPrivate = s.dhLocal?.private ?: identityPrivate
                ?: throw IllegalStateException("No identity private key")
            rootStep(s, ecdh(ownPrivate, remote), sending = false)
            s.dhRemotePublic = remote
            s.recvN = 0
            val local = newRatchetKeyPair()
            // The second root step, using a fresh key pair, prepares our reply chain, so our next
            // send carries a new ratchet key.
            rootStep(s, ecdh(local.private, remote), sending = true)
            s.dhLocal = local
            s.prevChainLength = s.sendN
            s.sendN = 0
        }
        // A number below recvN with no stored key is old or a repeat, so it is rejected.
        require(n >= s.recvN) { "Old or repeated message $n" }
        skipTo(s, chainId, n)
        val (nextChain, messageKey) = chainStep(s.recvChainKey!!)
        s.recvChainKey = nextChain
        // With n = 4 and recvN 2, keys 2 and 3 are stored, key 4 decrypts this message, and recvN
        // becomes 5.
        s.recvN = n + 1
        return s to aead(Cipher.DECRYPT_MODE, messageKey, iv, header, sealed)
    }

    /** A null array is written as length 0, and read back as null. */
    fun writeLengthPrefixedBytes(buf: ByteBuffer, bytes: ByteArray?) {
        // Null and empty arrays are both written as length 0, and both read back as null.
        buf.putInt(bytes?.size ?: 0)
        if (bytes != null) buf.put(bytes)
    }

    /** Reads the layout SessionStore.saveState writes. */
    fun deserializeState(bytes: ByteArray): RatchetState {
        val buf = ByteBuffer.wrap(bytes)
        // Fields are read in a fixed order: three keys, the three counters, the local key pair,
        // the remote key, then the skipped-key text.
        val rootKey = readLengthPrefixedBytes(buf) ?: throw IllegalArgumentException("No root key")
        val sendChainKey = readLengthPrefixedBytes(buf)
        val recvChainKey = readLengthPrefixedBytes(buf)
        val sendN = buf.int
        val recvN = buf.int
        val prevChainLength = buf.int
        val dhPub = readLengthPrefixedBytes(buf)
        val dhPriv = readLengthPrefixedBytes(buf)
        val dhRemotePublic = readLengthPrefixedBytes(buf)
        val skipStr = readLengthPrefixedBytes(buf)?.toString(Charsets.UTF_8).orEmpty()
        // The local key pair is rebuilt only when both its public and private halves were stored.
        val dhLocal = if (dhPub != null && dhPriv != null) {
            val kf = KeyFactory.getInstance("EC")
            KeyPair(kf.generatePublic(X509EncodedKeySpec(dhPub)), kf.generatePrivate(PKCS8EncodedKeySpec(dhPriv)))
        } else null
        val skipped = mutableMapOf<String, SkippedKey>()
        for (line in skipStr.split("\n")) {
            if (line.isBlank()) continue
            // Each line is chainId:number:key. Base64 contains no colon, so limit 3 keeps the key
            // whole; a line with fewer than three parts throws.
            val (chainId, msgNum, key) = line.split(":", limit = 3)
            skipped["$chainId:$msgNum"] = SkippedKey(chainId, msgNum.toInt(), Base64.decode(key, Base64.NO_WRAP))
        }
        return RatchetState(
            rootKey, sendChainKey, recvChainKey, sendN, recvN, prevChainLength,
            dhLocal, dhRemotePublic, skipped
        )
    }

    private fun readLengthPrefixedBytes(buf: ByteBuffer): ByteArray? {
        val len = buf.int
        // A length that is negative or larger than the bytes left is rejected, so a broken stored
        // state cannot trigger a huge allocation.
        require(len in 0..buf.remaining()) { "Bad length $len" }
        return if (len == 0) null else ByteArray(len).also { buf.get(it) }
    }

    private fun copyOf(state: RatchetState) = state.copy(skipped = state.skipped.toMutableMap())

    /** Derives message keys up to (not including) [until] on the current receiving chain. */
    private fun skipTo(s: RatchetState, chainId: String, until: Int) {
        // With no receiving chain yet, there is nothing to skip.
        val chain = s.recvChainKey ?: return
        // With recvN at 5 and until at 1006, the gap is 1001, which is more than 1000, so the call
        // fails.
        require(until - s.recvN <= MAX_SKIP) { "Too many skipped messages" }
        var ck = chain
        while (s.recvN < until) {
            val (next, mk) = chainStep(ck)
            s.skipped["$chainId:${s.recvN}"] = SkippedKey(chainId, s.recvN, mk)
            ck = next
            s.recvN++
        }
        s.recvChainKey = ck
        // The oldest kept keys go first once more than MAX_SKIP are held.
        while (s.skipped.size > MAX_SKIP) s.skipped.remove(s.skipped.keys.first())
    }

    private fun rootStep(s: RatchetState, dhOut: ByteArray, sending: Boolean) {
        // The 64 bytes of HKDF output split into a new 32-byte root key and a 32-byte chain key.
        val out = hkdf(s.rootKey, dhOut, RATCHET_INFO, 64)
        s.rootKey = out.copyOfRange(0, 32)
        if (sending) s.sendChainKey = out.copyOfRange(32, 64) else s.recvChainKey = out.copyOfRange(32, 64)
    }

    /** Returns the next chain key and this step's message key. */
    private fun chainStep(chainKey: ByteArray): Pair<ByteArray, ByteArray> =
        hmac(chainKey, byteArrayOf(2)) to hmac(chainKey, byteArrayOf(1))

    /**
     * The buffer holds 1 version byte, 2 length bytes, the key, and 8 bytes for the two ints.
     */
    private fun header(ratchetKey: ByteArray, prevChain: Int, n: Int): ByteArray =
        ByteBuffer.allocate(1 + 2 + ratchetKey.size + 8)
            .put(VERSION).putShort(ratchetKey.size.toShort()).put(ratchetKey)
            .putInt(prevChain).putInt(n).array()

    private fun aead(mode: Int, key: ByteArray, iv: ByteArray, aad: ByteArray, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The tag is 128 bits; a wrong key or changed data makes doFinal throw when decrypting.
        cipher.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BYTES * 8, iv))
        cipher.updateAAD(aad)
        return cipher.doFinal(data)
    }

    private fun ecdh(own: PrivateKey, remote: ByteArray): ByteArray {
        // The remote key is X.509-encoded, as the header carries it.
        val pub: PublicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(remote))
        val ka = KeyAgreement.getInstance("ECDH")
        ka.init(own)
        ka.doPhase(pub, true)
        return ka.generateSecret()
    }

    /**
     * Generates a fresh P-256 key pair for each new sending chain.
     */
    private fun newRatchetKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    private fun chainId(ratchetKey: ByteArray) = Base64.encodeToString(ratchetKey, Base64.NO_WRAP)

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

    /**
     * The salt keys the extract step. For a length of 64, two 32-byte blocks are made with
     * counters 1 and 2, each one being HMAC of the previous block, the info and the counter.
     */
    private fun hkdf(salt: ByteArray, ikm: ByteArray, info: ByteArray, length: Int): ByteArray {
        val prk = hmac(salt, ikm)
        val out = ByteArray(length)
        var block = ByteArray(0)
        var pos = 0
        var counter = 1
        while (pos < length) {
            block = hmac(prk, block + info + byteArrayOf(counter.toByte()))
            val n = minOf(block.size, length - pos)
            System.arraycopy(block, 0, out, pos, n)
            pos += n
            counter++
        }
        return out
    }

    companion object {
        private const val VERSION: Byte = 2
        private const val IV_LENGTH = 12
        private const val TAG_BYTES = 16
        private const val MAX_SKIP = 1000
        /**
         * Both sides must use the same info bytes, or their root steps derive different keys.
         */
        private val RATCHET_INFO = "SampleMessenger-v2-Ratchet".toByteArray(Charsets.UTF_8)
    }
}
