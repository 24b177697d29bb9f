/*
 * Image message content given as raw bytes or a file path, with an optional caption.
 */
package app.chat2

data class ImageContent(
    val bytes: ByteArray?,
    val filePath: String?,
    val caption: String?
) : MessageContent() {
    override fun toString(): String =
        "Image(bytes=${bytes.contentToString()}, filePath=$filePath, caption=$caption)"
}
