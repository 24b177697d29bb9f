/*
 * Carries a file's raw bytes and its name as one kind of message content.
 */
package app.chat2

data class File(val bytes: ByteArray, val fileName: String) : MessageContent()
