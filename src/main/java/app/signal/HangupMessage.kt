/*
 * Ends a call between from and to, tagged "hangup", and carries no other payload.
 */
package app.signal

data class HangupMessage(
    override val from: String,
    override val to: String
) : SignalMessage() {
    override val type: String
        get() = "hangup"

    override fun toString(): String =
        "Hangup(from=$from, to=$to)"
}
