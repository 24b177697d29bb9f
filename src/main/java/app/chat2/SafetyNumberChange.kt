package app.chat2

/** Data class for safety number change information */
data class SafetyNumberChange(
    val existingContactId: String,
    val existingName: String,
    val oldSafety: String,
    val newSafety: String,
    val newTransportId: String,
    val newPublicKey: ByteArray,
    val newDisplayName: String
)
