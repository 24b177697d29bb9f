package app.signal

/**
 * Presence status of a peer, with a timestamp.
 */
data class PresenceMessage(
    override val from: String,
    override val to: String,
    val status: String,
    val timestamp: Long,
) : SignalMessage() {
    /**
     * Equality also compares the timestamp (seconds), so the same status at different times
     * is unequal.
     */
    override val type: String
        get() = "presence"
}
