package app.crypto.ratchet

import java.security.KeyPair
import java.util.Arrays

/** Per-contact ratchet session state. */
data class RatchetState(
    var rootKey: ByteArray,
    var sendChainKey: ByteArray? = null,
    var recvChainKey: ByteArray? = null,
    var sendN: Int = 0,
    var recvN: Int = 0,
    var prevChainLength: Int = 0,
    var dhLocal: KeyPair? = null,
    var dhRemotePublic: ByteArray? = null,
    val skipped: MutableMap<String, SkippedKey> = mutableMapOf()
) {
    /**
     * Root and chain key fields are shown masked; Arrays.toString prints the byte contents of the
     * remote public key, where the default data-class toString would show only array identity hashes.
     */
    override fun toString(): String =
        "State(rootKey=<redacted>, sendChainKey=${if (sendChainKey == null) "null" else "<redacted>"}, " +
            "recvChainKey=${if (recvChainKey == null) "null" else "<redacted>"}, sendN=$sendN, recvN=$recvN, " +
            "prevChainLength=$prevChainLength, dhLocal=$dhLocal, " +
            "dhRemotePublic=${Arrays.toString(dhRemotePublic)}, skipped=$skipped)"
}
