package app.signal

/**
 * The server's list of the user ids that are online now, the answer to a presence_query. It has
 * no single sender or recipient.
 */
data class PresenceSnapshotMessage(val peers: List<String>) : SignalMessage() {
    override val type: String
        get() = "presence_snapshot"
    override val from: String
        get() = "server"
    override val to: String
        get() = ""
}
