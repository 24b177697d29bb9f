package app.chat2

/**
 * What one 1:1 message shows once decoded: a text, an image or a file.
 */
sealed class ChatMessage
