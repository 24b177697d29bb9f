/*
 * Reads a picked attachment on the IO dispatcher and turns it into a typed wire payload. Images to
 * compress are decoded, re-encoded as JPEG and wrapped with a header. Everything else is sent as
 * "FILE" with its display name in front. Read failures, oversize input and undecodable images
 * throw IllegalStateException to the caller.
 */
package app.chat2

import android.net.Uri
import android.provider.OpenableColumns
import app.chat.ui.StreamUtils
import app.chat3.ImageDecoder
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReadAttachmentAction(
    private val session: GroupChatViewModel,
    private val uri: Uri,
    private val compress: Boolean,
    private val mimeType: String
) {
    suspend operator fun invoke(): Pair<String, ByteArray> = withContext(Dispatchers.IO) {
        val stream = session.appContext.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("Cannot read file")
        val rawBytes = stream.use { StreamUtils.readBytes(it) }

        // The whole file is read into memory first, and the 30 MB limit is checked on the raw
        // bytes before any compression, so a large photo is rejected even if its JPEG would be
        // small.
        val maxFileSize = 30 * 1024 * 1024
        if (rawBytes.size > maxFileSize) {
            throw IllegalStateException(
                "File too large (${rawBytes.size / (1024 * 1024)} MB). Maximum is 30 MB.".toString()
            )
        }

        if (compress) {
            val bmp = ImageDecoder.decodeBytes(rawBytes, 1280)
                ?: throw IllegalStateException("Cannot decode image")
            val compressed = ByteArrayOutputStream()
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 82, compressed)
            // The bitmap is recycled right after compressing, because only the JPEG bytes are used
            // afterwards.
            bmp.recycle()
            val jpegBytes = compressed.toByteArray()
            val wirePayload = ImageDecoder.withHeader(mimeType, jpegBytes)
            return@withContext Pair("IMAGE", wirePayload)
        } else {
            // A failed lookup or a missing name column falls back to "file.bin".
            val fileName = try {
                session.appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (idx >= 0 && cursor.moveToFirst()) cursor.getString(idx) else null
                }
            } catch (e: Exception) {
                null
            }
            val nameBytes = (fileName ?: "file.bin").toByteArray(Charset.forName("UTF-8"))
            // Names are cut at 512 UTF-8 bytes, counted in bytes, not characters.
            val nameLength = minOf(nameBytes.size, 512)
            // Layout: 2-byte big-endian name length, name bytes (at most 512), then the file content
            val wirePayload = ByteArray(2 + nameLength + rawBytes.size)
            // Example: a 300-byte name gives header bytes 0x01 and 0x2C (1*256 + 44 = 300).
            wirePayload[0] = ((nameLength shr 8) and 0xFF).toByte()
            wirePayload[1] = (nameLength and 0xFF).toByte()
            System.arraycopy(nameBytes, 0, wirePayload, 2, nameLength)
            System.arraycopy(rawBytes, 0, wirePayload, 2 + nameLength, rawBytes.size)
            return@withContext Pair("FILE", wirePayload)
        }
    }
}
