/*
 * Packs an optional caption in front of image bytes and decodes such stored bytes or files into a
 * downsampled, EXIF-rotated Bitmap. withHeader writes the layout and parseStored reads it back,
 * returning the input unchanged when no valid header is found, so plain images pass through both
 * decode paths. decodeBytes and decodeFile strip the header, sample the image down to maxSize,
 * then rotate, turning failures into null. The object also lists the runtime permissions for
 * nearby Bluetooth and Wi-Fi work per SDK level and checks whether all are granted.
 */
package app.chat3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.File

object ImageDecoder {

    private val HEADER_MAGIC = byteArrayOf(0x4F, 0x53, 0x4D, 0x43)

    /**
     * Returns stored bytes formatted with header HEADER_MAGIC + 2-byte text length + text + original bytes.
     * If text is null or blank, returns bytes unchanged.
     */
    fun withHeader(text: String?, bytes: ByteArray): ByteArray {
        val t = text?.trim() ?: ""
        if (t.isEmpty()) return bytes
        val textBytes = t.toByteArray(Charsets.UTF_8)
        // Caption bytes are capped at 2000, which fits the two-byte big-endian length. Example:
        // 300 bytes are written as length bytes 0x01 and 0x2C.
        val max = minOf(textBytes.size, 2000)
        val result = ByteArray(4 + 2 + max + bytes.size)
        System.arraycopy(HEADER_MAGIC, 0, result, 0, 4)
        result[4] = ((max ushr 8) and 0xFF).toByte()
        result[5] = (max and 0xFF).toByte()
        System.arraycopy(textBytes, 0, result, 6, max)
        System.arraycopy(bytes, 0, result, 6 + max, bytes.size)
        return result
    }

    /**
     * Parses stored bytes. If the header from [withHeader] is present, returns image bytes and optional text.
     * Otherwise returns the full array as image bytes and null as text.
     */
    fun parseStored(stored: ByteArray): Pair<ByteArray, String?> {
        // Input this short is treated as a plain image with no caption.
        if (stored.size < 7) return stored to null
        if (stored[0] != HEADER_MAGIC[0] || stored[1] != HEADER_MAGIC[1] ||
            stored[2] != HEADER_MAGIC[2] || stored[3] != HEADER_MAGIC[3]) {
            return stored to null
        }
        val len = ((stored[4].toInt() and 0xFF) shl 8) or (stored[5].toInt() and 0xFF)
        // The length is read unsigned, so it is 0 to 65535 and never negative; a length running
        // past the end is treated as no header, and the whole array is returned as image.
        if (len < 0 || 6 + len > stored.size) return stored to null
        val text = String(stored.copyOfRange(6, 6 + len), Charsets.UTF_8)
        val imageBytes = stored.copyOfRange(6 + len, stored.size)
        // A blank caption is reported as null, matching withHeader, which writes no header for
        // blank text.
        return imageBytes to text.takeIf { it.isNotBlank() }
    }

    /**
     * Android 13 and later add NEARBY_WIFI_DEVICES to the Android 12 Bluetooth set, and older
     * versions ask only for location.
     */
    fun getRequiredPermissions(): Array<String> =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            else -> arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

    fun hasRequiredPermissions(context: Context): Boolean =
        getRequiredPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }


    /**
     * يقرأ اتجاه الصورة من EXIF ويُصحّحها تلقائياً
     */
    fun decodeBytes(stored: ByteArray?, maxSize: Int): Bitmap? {
        // On OutOfMemoryError it retries once at one eighth scale in RGB_565, without the maxSize
        // sampling or EXIF rotation; any other exception gives null.
        if (stored == null || stored.isEmpty()) return null
        return try {
            val (imageBytes, _) = parseStored(stored)
            val bitmap = decodeSampledBytes(imageBytes, maxSize) ?: return null
            val rotation = try {
                // نقرأ EXIF من بايتات الصورة مباشرة
                val tmp = java.io.ByteArrayInputStream(imageBytes)
                // EXIF is read from the stripped image bytes rather than the stored array with its
                // header; any failure means no rotation.
                getExifRotation(ExifInterface(tmp))
            } catch (e: Exception) { 0 }
            rotateBitmap(bitmap, rotation)
        } catch (e: OutOfMemoryError) {
            try {
                val opts = BitmapFactory.Options()
                opts.inSampleSize = 8
                opts.inPreferredConfig = Bitmap.Config.RGB_565
                val (imageBytes, _) = parseStored(stored)
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, opts)
            } catch (e2: Throwable) { null }
        } catch (e: Exception) { null }
    }

    private fun decodeSampledBytes(stored: ByteArray, maxSize: Int): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(stored, 0, stored.size, opts)
        val w = opts.outWidth
        val h = opts.outHeight
        // When bounds can't be read, the bytes are still decoded once at full size, and that call
        // gives null for data BitmapFactory can't parse.
        if (w <= 0 || h <= 0) return BitmapFactory.decodeByteArray(stored, 0, stored.size)
        var inSampleSize = 1
        // Doubles the factor until both sides fit within maxSize. Example: 4000x3000 with maxSize
        // 1024 tries 1, 2, then 4 and stops at 4, giving about 1000x750.
        while (w / inSampleSize > maxSize || h / inSampleSize > maxSize) inSampleSize *= 2
        val decodeOpts = BitmapFactory.Options()
        decodeOpts.inSampleSize = inSampleSize
        decodeOpts.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeByteArray(stored, 0, stored.size, decodeOpts)
    }

    /**
     * يقرأ اتجاه الصورة من EXIF ويُصحّحها تلقائياً
     */
    fun decodeFile(maxSize: Int, path: String?): Bitmap? {
        if (path.isNullOrBlank()) return null
        return try {
            val fileBytes = File(path).readBytes()
            val (imageBytes, _) = parseStored(fileBytes)
            // A file holding a caption header is routed through decodeBytes with the stripped
            // bytes; the identity and size checks tell a parsed header from the case where
            // parseStored hands back the same array.
            if (imageBytes !== fileBytes && imageBytes.size < fileBytes.size) {
                return decodeBytes(imageBytes, maxSize)
            }
            // Plain files are decoded from the path again, with EXIF also read straight from the
            // path.
            val bitmap = decodeSampledFile(maxSize, path) ?: return null
            val rotation = try {
                getExifRotation(ExifInterface(path))
            } catch (e: Exception) { 0 }
            rotateBitmap(bitmap, rotation)
        } catch (t: Throwable) { null }
    }

    private fun decodeSampledFile(maxSize: Int, path: String): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opts)
        val w = opts.outWidth
        val h = opts.outHeight
        if (w <= 0 || h <= 0) return BitmapFactory.decodeFile(path)
        var inSampleSize = 1
        while (w / inSampleSize > maxSize || h / inSampleSize > maxSize) inSampleSize *= 2
        val decodeOpts = BitmapFactory.Options()
        decodeOpts.inSampleSize = inSampleSize
        decodeOpts.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(path, decodeOpts)
    }

    /**
     * Mirrored and transposed orientations map to 0, so only pure rotations are corrected.
     */
    fun getExifRotation(exif: ExifInterface): Int {
        return when (exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90  -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        return try {
            val matrix = android.graphics.Matrix().apply { postRotate(degrees.toFloat()) }
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // Recycles the source only when a new bitmap came back; if creating the rotated copy
            // throws, including out of memory, the unrotated original is returned.
            if (rotated != bitmap) bitmap.recycle()
            rotated
        } catch (e: Throwable) { bitmap }
    }
}
