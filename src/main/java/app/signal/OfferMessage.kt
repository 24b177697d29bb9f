package app.signal

/**
 * A DataChannel connection's SDP offer to [to].
 */
data class OfferMessage(override val from: String, override val to: String, val sdp: String) : SignalMessage() {
    override val type: String
        get() = "offer"
}
