/*
 * Carries a call offer's SDP text and a video flag between from and to, tagged "call_offer".
 */
package app.signal

data class CallOfferMessage(
    override val from: String,
    override val to: String,
    val sdp: String,
    val video: Boolean
) : SignalMessage() {
    override val type: String
        get() = "call_offer"

    override fun toString(): String =
        "CallOffer(from=$from, to=$to, sdp=$sdp, video=$video)"
}
