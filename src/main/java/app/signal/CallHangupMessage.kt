/*
 * Signaling message with only sender and recipient, typed "call_hangup".
 */
package app.signal

data class CallHangupMessage(
    override val from: String,
    override val to: String,
) : SignalMessage() { override val type: String get() = "call_hangup" }
