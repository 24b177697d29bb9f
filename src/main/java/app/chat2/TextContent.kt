/*
 * Plain text message content; toString shows it as Text(value=...).
 */
package app.chat2

data class TextContent(val value: String) : MessageContent() {
    override fun toString(): String = "Text(value=$value)"
}
