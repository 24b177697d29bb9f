/*
 * Stores a paired contact with its public key and safety number, and overrides equality so the key
 * array is compared by content.
 */
package chat.model

data class Contact(
    val id: String,
    val transportId: String,
    val displayName: String,
    val publicKey: ByteArray,
    val safetyNumber: String,
    val pairedAt: Long,
    val lastSeen: Long?
) {
    // Compares the key by content; lastSeen takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Contact
        return id == other.id &&
            transportId == other.transportId &&
            displayName == other.displayName &&
            safetyNumber == other.safetyNumber &&
            pairedAt == other.pairedAt &&
            publicKey.contentEquals(other.publicKey)
    }

    /**
     * Hashes exactly the fields that equals compares, combined with factor 31, so equal contacts
     * always produce the same hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + transportId.hashCode()
        result = 31 * result + displayName.hashCode()
        // contentHashCode follows the array contents, matching contentEquals in equals.
        result = 31 * result + publicKey.contentHashCode()
        result = 31 * result + safetyNumber.hashCode()
        result = 31 * result + pairedAt.hashCode()
        return result
    }
}
