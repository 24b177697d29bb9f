/*
 * Signaling message from one id to another carrying an sdp string, typed "answer".
 */
package app.signal

// -------------------- messages --------------------

data class AnswerMessage(
    override val from: String,
    override val to: String,
    val sdp: String,
) : SignalMessage() {
    override val type: String
        get() = "answer"
}
