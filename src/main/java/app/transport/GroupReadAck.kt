package app.transport

/** Recipient acknowledges reading a specific group message. */
data class GroupReadAck(val groupId: String, val messageId: String) : ControlMessage()
