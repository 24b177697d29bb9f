/*
 * Defines the messages that peers exchange on the control plane as one sealed hierarchy, so a
 * `when` over ControlMessage can be exhaustive; call setup uses CallSignal, a separate sealed
 * root. Delivery, read and group messages refer to their target by a hex string or a groupId, and
 * the file-transfer messages share a transferId, with FileChunk adding a sequence number. Each
 * class that holds a ByteArray overrides equals and hashCode, because the generated data-class
 * versions compare arrays by reference. `copy()` on those classes still shares the same array
 * instances.
 */
package app.transport

sealed class ControlMessage

data class DeliveryAck(val hashHex: String) : ControlMessage()

data class DeliveryNack(
    val hashHex: String,
    val reason: NackReason
) : ControlMessage()

data class ReadReceipt(val hashHex: String) : ControlMessage()

data class KeyChallenge(
    val nonce: ByteArray,
    val fromUserId: String
) : ControlMessage() {
    /**
     * Compares nonce by contents, so two challenges built from separate arrays with the same bytes
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyChallenge) return false
        return nonce.contentEquals(other.nonce) && fromUserId == other.fromUserId
    }
    /**
     * Uses contentHashCode so that objects equal under the equals above also hash equally, which
     * keeps HashMap and HashSet lookups consistent.
     */
    override fun hashCode(): Int = 31 * nonce.contentHashCode() + fromUserId.hashCode()
}

data class KeyChallengeResponse(
    val nonce: ByteArray,
    val publicKeyBytes: ByteArray,
    val fromUserId: String
) : ControlMessage() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyChallengeResponse) return false
        return nonce.contentEquals(other.nonce) &&
                publicKeyBytes.contentEquals(other.publicKeyBytes) &&
                fromUserId == other.fromUserId
    }
    /**
     * Folds the fields in the same order equals checks them, multiplying by 31 at each step, so
     * swapping nonce and publicKeyBytes gives a different hash.
     */
    override fun hashCode(): Int =
        31 * (31 * nonce.contentHashCode() + publicKeyBytes.contentHashCode()) + fromUserId.hashCode()
}

data class KeyChallengeResult(
    val success: Boolean,
    val fromUserId: String
) : ControlMessage()

data class GroupKeyExchange(
    val groupId: String,
    val groupKey: ByteArray,
    val fromUserId: String
) : ControlMessage() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupKeyExchange) return false
        return groupId == other.groupId && groupKey.contentEquals(other.groupKey) && fromUserId == other.fromUserId
    }
    /**
     * Follows the same content-based rule as equals: groupKey is hashed by its bytes, not by array
     * identity.
     */
    override fun hashCode(): Int =
        31 * (31 * groupId.hashCode() + groupKey.contentHashCode()) + fromUserId.hashCode()
}

/**
 * The defaults let a message be built from groupId and name alone, with activatedForMesh false and
 * meshExpiresAt 0L.
 */
data class GroupCreated(
    val groupId: String,
    val name: String,
    val activatedForMesh: Boolean = false,
    val meshExpiresAt: Long = 0L
) : ControlMessage()

data class GroupUpdated(
    val groupId: String,
    val name: String,
    val activatedForMesh: Boolean = false,
    val meshExpiresAt: Long = 0L
) : ControlMessage()

data class GroupDeactivated(
    val groupId: String,
    val activatedForMesh: Boolean = false,
    val meshExpiresAt: Long = 0L
) : ControlMessage()

data class GroupRemoved(
    val groupId: String
) : ControlMessage()

data class FriendRequest(val message: String? = null) : ControlMessage()

/**
 * PeerDescriptor is not a ControlMessage; it only appears as an element of MeshAnnounce.peers.
 */
data class PeerDescriptor(
    val userId: String,
    val tempId: String,
    val groups: List<String>
)

data class MeshAnnounce(
    val peers: List<PeerDescriptor>,
    val reachableTempIds: List<String>
) : ControlMessage()

data class FileOffer(
    val transferId: String,
    val hashHex: String,
    val mimeType: String,
    val byteSize: Long,
    val fileName: String? = null
) : ControlMessage()

data class FileAccept(val transferId: String) : ControlMessage()
data class FileReject(val transferId: String) : ControlMessage()
data class FileCancel(val transferId: String) : ControlMessage()

data class FileChunk(
    val transferId: String,
    val seq: Int,
    val bytes: ByteArray
) : ControlMessage() {
    /**
     * Includes seq in equality, so identical bytes sent at different sequence numbers count as
     * different chunks.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileChunk) return false
        return transferId == other.transferId && seq == other.seq && bytes.contentEquals(other.bytes)
    }
    override fun hashCode(): Int = 31 * (31 * transferId.hashCode() + seq) + bytes.contentHashCode()
}

data class FileComplete(val transferId: String) : ControlMessage()

/**
 * CallSignal does not extend ControlMessage, so an exhaustive `when` over ControlMessage never
 * covers call signals.
 */
sealed class CallSignal

data class CallInvite(
    val callUuid: String,
    val isVideo: Boolean,
    val group: Boolean,
    val fromUserId: String
) : CallSignal()

data class CallGroupRoster(
    val roster: List<Pair<String, String>>
) : CallSignal()
