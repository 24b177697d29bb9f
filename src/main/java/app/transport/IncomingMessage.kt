/*
 * Holds one received payload with its sender id and channel; withPayload replaces only the bytes.
 */
package app.transport

data class IncomingMessage(
    val fromPeerId: String,
    val payload: ByteArray,
    val channel: ChannelType
) {
    fun withPayload(payload: ByteArray): IncomingMessage = copy(payload = payload)
}
