package app.chat2

/**
 * State of the last send in one chat: idle, sending, handed to the transport, or failed with a
 * message (ErrorResult2).
 */
sealed class ChatState {
    open val message: String? get() = null

    object Idle : ChatState()
    object Loading : ChatState()
    class Sent : ChatState()
}
