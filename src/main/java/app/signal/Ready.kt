package app.signal

/**
 * Only addressing fields; the message kind comes entirely from getType.
 */
data class Ready(
    private val from: String,
    private val to: String
) : SignalMessage() {

    override fun getFrom(): String {
        return from
    }

    override fun getTo(): String {
        return to
    }

    override fun getType(): String {
        return "ready"
    }
}
