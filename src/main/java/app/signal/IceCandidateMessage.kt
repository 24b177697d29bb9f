/*
 * Carries the same ICE candidate fields as CallIceMessage but is tagged "ice". Here type is a
 * stored property set at construction, not a getter.
 */
package app.signal

data class IceCandidateMessage(
    val sdpMLineIndex: Int,
    override val from:String,
    override val to:String,
    val candidate: String,
    val sdpMid: String?
): SignalMessage() { override val type = "ice"

    // Hash in field order from, to, candidate, sdpMid, sdpMLineIndex
    override fun hashCode(): Int {
        var result = from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + candidate.hashCode()
        // A null sdpMid adds 0, so a null mid and a mid whose hash is 0 give the same result.
        result = 31 * result + (sdpMid?.hashCode() ?: 0)
        result = 31 * result + sdpMLineIndex
        return result
    }

    override fun toString(): String =
        "IceCandidate(from=$from, to=$to, candidate=$candidate, sdpMid=$sdpMid, sdpMLineIndex=$sdpMLineIndex)"
}
