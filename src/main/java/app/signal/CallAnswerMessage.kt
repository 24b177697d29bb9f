/*
 * Signaling message with an sdp string, typed "call_answer" for the receiver.
 */
package app.signal

data class CallAnswerMessage(
    override val from: String,
    override val to: String,
    val sdp: String,
) : SignalMessage() { override val type: String get() = "call_answer" }
