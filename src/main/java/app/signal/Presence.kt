package app.signal

/**
 * Presence status of a peer, with a timestamp.
 */
data class Presence(
    private val from: String,
    private val to: String,
    private val status: String,
    private val ts: Long,
) : SignalMessage() {

    override fun getFrom(): String {
        return from
    }

    override fun getTo(): String {
        return to
    }

    /**
     * status and ts stay private; equality also compares ts, so the same status at different times
     * is unequal.
     */
    override fun getType(): String {
        return "presence"
    }
}
