/*
 * Chat message with optional image bytes, file path and caption.
 */
package app.chat2

data class ImageMessage(val bytes: ByteArray?, val filePath: String? = null, val caption: String? = null) : ChatMessage()
