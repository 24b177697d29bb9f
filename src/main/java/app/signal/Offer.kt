package app.signal

/**
 * sdp has no getter here; equals and toString still include it.
 */
data class Offer(private val from: String, private val to: String, private val sdp: String) : SignalMessage() {

    override fun getFrom(): String {
        return from
    }

    override fun getTo(): String {
        return to
    }

    override fun getType(): String {
        return "offer"
    }
}
