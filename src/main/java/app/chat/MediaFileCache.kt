/*
 * Keeps large media out of inline storage. persistMedia writes a payload over the limit to
 * filesDir/media and returns a UTF-8 marker-plus-path in its place. loadMedia turns such a marker
 * back into the file's bytes.
 */
package app.chat

import android.content.Context
import app.logging.AppLogger
import java.io.File

class MediaFileCache(private val context: Context) {
    /** Записывает данные в файл при большом размере (>80KB) и возвращает ссылку на файл; иначе — инлайн. */
    fun persistMedia(id: String, type: String, data: ByteArray?): ByteArray? {
        if (data == null) return null
        if (data.size <= 80_000) return data
        return try {
            val dir = File(context.filesDir, "media").apply { if (!exists()) mkdirs() }
            val file = File(dir, "${type}_$id.bin")
            file.writeBytes(data)
            "OSMI_FILE:${file.absolutePath}".toByteArray(Charsets.UTF_8)
        } catch (e: Exception) {
            AppLogger.error("media persist", e)
            // If the write fails, the caller gets only the first 80,000 bytes, so large data comes
            // back cut short rather than as a marker.
            data.copyOf(minOf(data.size, 80_000))
        }
    }

    companion object {
        private const val MESSAGE_FILE_MARKER = "OSMI_FILE:"

        fun loadMedia(data: ByteArray?): ByteArray? {
            if (data == null) return null
            val str = String(data, Charsets.UTF_8)
            // A payload whose UTF-8 text lacks the marker is returned unchanged; an unreadable
            // file yields null.
            if (!str.startsWith(MESSAGE_FILE_MARKER)) return data
            return try {
                File(str.removePrefix(MESSAGE_FILE_MARKER)).readBytes()
            } catch (e: Exception) {
                AppLogger.warn("media load", e)
                null
            }
        }
    }
}
