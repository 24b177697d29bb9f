/*
 * Carries one ICE candidate for a call as a SignalMessage tagged "call_ice", addressed by from and
 * to. Its hashCode combines the fields with the factor 31 in an order that differs from the
 * constructor order.
 */
package app.signal

data class CallIceMessage(
    val sdpMLineIndex: Int,
    override val from: String,
    override val to: String,
    val candidate: String,
    val sdpMid: String?
) : SignalMessage() {
    override val type: String
        get() = "call_ice"

    // Hash in field order from, to, candidate, sdpMid, sdpMLineIndex
    override fun hashCode(): Int {
        var result = from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + candidate.hashCode()
        result = 31 * result + (sdpMid?.hashCode() ?: 0)
        // The Int index is added as is, so index 1 ends the hash as 31 * result + 1.
        result = 31 * result + sdpMLineIndex
        return result
    }

    override fun toString(): String =
        "CallIce(from=$from, to=$to, candidate=$candidate, sdpMid=$sdpMid, sdpMLineIndex=$sdpMLineIndex)"
}
