package app.signal

/**
 * One signalling frame: its wire [type] and the ids of its sender and recipient. SignalClient
 * writes and parses every subclass, and its send and the collectors switch over all of them.
 */
sealed class SignalMessage {
    abstract val type: String
    abstract val from: String
    abstract val to: String
}
