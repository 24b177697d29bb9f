/*
 * Stores one JPEG per contact under files/contact_photos, named by contact id, and signals each
 * successful write through a timestamp flow so observers can reload. importPhoto reads a content
 * URI, decodes it, rotates it by its EXIF orientation and re-encodes at quality 88, while
 * savePhoto writes the given bytes as they are without decoding. Both overwrite any earlier photo
 * for that id and return false when an exception occurs.
 */
package app.chat3

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File
import java.io.FileOutputStream

class ContactPhotoStore(private val context: Context) {

    /**
     * Created on first use, and mkdirs ensures the folder exists before any file is opened in it.
     */
    private val photoDir: File by lazy {
        File(context.filesDir, "contact_photos").apply { mkdirs() }
    }

    /**
     * Holds the time of the last write; a StateFlow drops a value equal to the current one, so two
     * writes in the same millisecond emit once.
     */
    private val _updateTrigger = MutableStateFlow(0L)
    val photoUpdates: StateFlow<Long> = _updateTrigger.asStateFlow()

    fun getPhotoPath(contactId: String): String? {
        val file = getPhotoFile(contactId)
        return if (file.exists()) file.absolutePath else null
    }

    /**
     * استيراد صورة من URI
     */
    fun importPhoto(uri: Uri, contactId: String): Boolean {
        return try {
            val data = context.contentResolver.openInputStream(uri)?.use { stream ->
                stream.readBytes()
            } ?: return false
            val bitmap = decodeWithOrientation(data) ?: return false
            FileOutputStream(getPhotoFile(contactId)).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 88, out)
            }
            bitmap.recycle()
            markUpdated()
            true
        } catch (e: Exception) { false }
    }

    /**
     * حفظ صورة من بايتات
     */
    fun savePhoto(contactId: String, data: ByteArray): Boolean {
        return try {
            FileOutputStream(getPhotoFile(contactId)).use { it.write(data) }
            markUpdated()
            true
        } catch (e: Exception) { false }
    }

    fun markUpdated() {
        _updateTrigger.value = System.currentTimeMillis()
    }

    /**
     * The contact id goes into the file name unchanged, so the same id maps to the same file
     * whether or not it exists yet.
     */
    fun getPhotoFile(contactId: String): File =
        File(photoDir, "$contactId.jpg")

    /**
     * فك تشفير البايتات مع تصحيح الاتجاه من EXIF
     */
    private fun decodeWithOrientation(data: ByteArray): android.graphics.Bitmap? {
        val bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.size) ?: return null

        // نمرر عبر ملف مؤقت ليقرأ ExifInterface
        val orientation = try {
            val tmp = java.io.File.createTempFile("av", ".jpg", context.cacheDir)
            tmp.writeBytes(data)
            val value = androidx.exifinterface.media.ExifInterface(tmp.absolutePath)
                .getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, 1)
            // The cache file is removed once the tag is read; if any step throws, orientation
            // falls back to normal and the bitmap is returned unrotated.
            tmp.delete()
            value
        } catch (e: Exception) {
            androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL
        }

        // Only the three pure rotations are handled; mirrored or transposed orientations fall to
        // else and the decoded bitmap is returned as is.
        val degrees = when (orientation) {
            androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90  -> 90f
            androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }

        val matrix = android.graphics.Matrix().apply { postRotate(degrees) }
        val rotated = android.graphics.Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
        // createBitmap can return the same instance when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }
}
