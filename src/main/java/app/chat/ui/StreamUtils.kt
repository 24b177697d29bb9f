package app.chat.ui

import java.io.InputStream

/** Reads a whole stream into memory. */
object StreamUtils {
    fun readBytes(stream: InputStream): ByteArray = stream.readBytes()

    fun readAllBytes(stream: InputStream): ByteArray = stream.readBytes()
}
