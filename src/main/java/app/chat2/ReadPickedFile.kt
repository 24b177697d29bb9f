/*
 * Reads a file the user picked through the content resolver and turns it into the bytes sent over
 * the wire. The whole file is loaded and anything over 30 MB is rejected. Images are decoded,
 * re-encoded as JPEG at falling quality until they are small enough, and wrapped with
 * ImageDecoder.withHeader. Other files are framed as a two-byte big-endian name length, the UTF-8
 * display name, then the raw bytes.
 */
package app.chat2

import app.chat3.ImageDecoder
import app.data.files.ContentType
import app.logging.AppLogger
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import java.io.ByteArrayOutputStream

internal class ReadPickedFile(
    private val appContext: ChatViewModel,
    private val fileUri: Uri,
    private val fileKind: ContentType,
    private val fileName: String?,
) {
    suspend fun read(): ByteArray {
        val cr = appContext.appContext.contentResolver
        val inputStream = cr.openInputStream(fileUri)
            ?: throw IllegalStateException("Cannot read selected file")
        // The full file is read into memory before the size check.
        val rawBytes = inputStream.use { it.readBytes() }
        // The limit is 31,457,280 bytes. The message rounds down, so 45,000,000 bytes reports "42
        // MB".
        if (rawBytes.size > 30 * 1024 * 1024) {
            throw IllegalStateException(
                "File too large " +
                    "(${rawBytes.size / (1024 * 1024)} MB). " +
                    "Maximum is " +
                    "30 MB.",
            )
        }
        val wire: ByteArray
        if (fileKind == ContentType.IMAGE) {
            val bmp = ImageDecoder.decodeBytes(
                rawBytes,
                1280,
            ) ?: throw IllegalStateException("Cannot decode image")
            var quality = 82
            val baos = ByteArrayOutputStream()
            bmp.compress(
                Bitmap.CompressFormat.JPEG,
                quality,
                baos,
            )
            // Quality steps 82, 72, 62, 52, 42, 32. The loop stops once the JPEG is at most
            // 400,000 bytes or quality is no longer above 40, so 32 is the floor and there are at
            // most five re-encodes.
            while (
                baos.size() >
                    400000 &&
                quality > 40
            ) {
                baos.reset()
                quality -= 10
                bmp.compress(
                    Bitmap.CompressFormat.JPEG,
                    quality,
                    baos,
                )
            }
            // The bitmap is recycled only after its last compress call.
            bmp.recycle()
            val compressed = baos.toByteArray()
            AppLogger.e(
                "Image compressed " +
                    "${rawBytes.size} -> " +
                    "${compressed.size} bytes " +
                    "(q=$quality)",
            )
            wire =
                ImageDecoder.withHeader(
                    fileName,
                    compressed,
                )
        } else {
            // A missing column, an empty cursor or any query failure leaves the name null, and
            // "file.bin" is used.
            var displayName: String? = null
            try {
                displayName = appContext.appContext.contentResolver.query(
                    fileUri,
                    null,
                    null,
                    null,
                    null,
                )?.use { c ->
                    val idx = c.getColumnIndex(
                        OpenableColumns.DISPLAY_NAME,
                    )
                    if (idx >= 0 && c.moveToFirst()) {
                        c.getString(idx)
                    } else {
                        null
                    }
                }
            } catch (_: Exception) {
                // Fall back to the default file name.
            }
            val remoteName = (
                displayName ?: "file.bin"
            ).toByteArray(
                Charsets.UTF_8,
            )
            // The name is capped at 512 bytes, so a long name can be cut in the middle of a
            // multi-byte UTF-8 character.
            val nameLen = remoteName.size
                .coerceAtMost(
                    512,
                )
            val total =
                2 +
                    nameLen +
                    rawBytes.size
            val result = ByteArray(total)
            // The length is stored high byte first. For example, nameLen 300 (0x012C) is stored as
            // 0x01 followed by 0x2C, and the total size is 2 + 300 + the file size.
            result[0] =
                (
                    (nameLen shr 8) and
                        0xFF
                    ).toByte()
            result[1] =
                (nameLen and 0xFF).toByte()
            remoteName.copyInto(
                result,
                destinationOffset = 2,
                0,
                nameLen,
            )
            rawBytes.copyInto(
                result,
                destinationOffset =
                    2 + nameLen,
                0,
                rawBytes.size,
            )
            wire = result
        }
        return wire
    }
}
