/*
 * Chat message holding a single text string.
 */
package app.chat2

data class TextMessage(val value: String) : ChatMessage()
