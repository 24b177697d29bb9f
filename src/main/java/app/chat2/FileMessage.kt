/*
 * Chat message with file bytes, a name and a MIME hint.
 */
package app.chat2

data class FileMessage(val bytes: ByteArray, val fileName: String, val mimeHint: String = "application/octet-stream") : ChatMessage()
