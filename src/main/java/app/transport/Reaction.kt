package app.transport

/** An emoji reaction to the message whose digest is [hashHex]. */
data class Reaction(val hashHex: String, val emoji: String?) : ControlMessage()
