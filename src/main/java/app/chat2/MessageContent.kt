package app.chat2

/**
 * What one group message shows once decoded: a text, an image or a file.
 */
sealed class MessageContent
