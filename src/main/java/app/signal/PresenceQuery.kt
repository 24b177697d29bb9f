package app.signal

/**
 * Asks for the presence status of a peer.
 */
data class PresenceQuery(
    private val from: String,
    private val to: String
) : SignalMessage() {

    override fun getFrom(): String {
        return from
    }

    override fun getTo(): String {
        return to
    }

    /**
     * Carries only addressing fields, with no status, unlike Presence.
     */
    override fun getType(): String {
        return "presence_query"
    }
}
