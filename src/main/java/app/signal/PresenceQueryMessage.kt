package app.signal

/**
 * Asks for the presence status of a peer.
 */
data class PresenceQueryMessage(
    override val from: String,
    override val to: String
) : SignalMessage() {
    /**
     * Carries only addressing fields, with no status, unlike Presence.
     */
    override val type: String
        get() = "presence_query"
}
