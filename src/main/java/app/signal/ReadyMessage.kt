package app.signal

/**
 * Only addressing fields; the message kind comes entirely from type.
 */
data class ReadyMessage(
    override val from: String,
    override val to: String
) : SignalMessage() {
    override val type: String
        get() = "ready"
}
