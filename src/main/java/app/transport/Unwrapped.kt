/*
 * Holds the recipient user id and body bytes split out of an envelope.
 */
package app.transport

data class Unwrapped(
    val recipientUserId: String,
    val body: ByteArray,
)
