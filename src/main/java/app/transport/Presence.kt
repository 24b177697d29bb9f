package app.transport

// ControlMessage subtypes
data class Presence(
    val userId: String,
    val status: PresenceStatus,
) : ControlMessage()
