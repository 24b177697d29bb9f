package app.transport

/** Session repair request for [userId]. */
internal data class Repair(val userId: String) : ControlMessage()
