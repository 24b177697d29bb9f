/*
 * Immutable call screen state; the defaults describe an idle call with no peer.
 */
package app.call

data class CallUi(
    val phase: CallStatus = CallStatus.IDLE,
    val peerId: String = "",
    val name: String = "",
    val avatarPath: String? = null,
    val video: Boolean = false,
    val outgoing: Boolean = false,
    val speaker: Boolean = false,
    val muted: Boolean = false,
    val status: String = ""
)
