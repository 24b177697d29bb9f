package app.transport

/** Read acknowledgement for the message identified by [hashHex]. */
internal data class ReadAck(val hashHex: String) : ControlMessage()
