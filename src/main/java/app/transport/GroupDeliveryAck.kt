package app.transport

/** Recipient acknowledges delivery of a specific group message. */
data class GroupDeliveryAck(val groupId: String, val messageId: String) : ControlMessage()
