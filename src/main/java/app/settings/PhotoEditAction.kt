/*
 * Edits the user's own profile picture: mode 0 rotates the stored file by 90 degrees, and any
 * other mode deletes it. When the picture changed, the avatar store is marked updated, the profile
 * state is reloaded and the sync service refreshes profiles. Both paths end by bumping
 * revisionState.
 */
package app.settings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.chat2.ProfileViewModel
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

// Mode 0 rotates the own profile picture by 90 degrees, any other mode removes it.
class PhotoEditAction(
    val host: ProfileViewModel,
    val revisionState: MutableState<Int>,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        if (mode == 0) {
            val store = host.profileStore
            val photoStore = store.avatarStore
            val photoFile = photoStore.getPhotoFile("self")
            var didRotate = false
            if (photoFile.exists()) {
                // The rotated JPEG goes to a sibling .tmp file and is renamed over the original
                // only after compress succeeds, so a failed write leaves the old picture in place.
                val tmpFile = File(photoFile.absolutePath + ".tmp")
                try {
                    val original = BitmapFactory.decodeFile(photoFile.absolutePath)
                    // For data it cannot decode, decodeFile returns null, so nothing is written
                    // and didRotate stays false.
                    if (original != null) {
                        val matrix = Matrix()
                        matrix.postRotate(90f)
                        val rotated = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
                        // createBitmap may hand back the source itself, so the original is
                        // recycled only when a new bitmap was made.
                        if (rotated !== original) original.recycle()
                        val written = FileOutputStream(tmpFile).use { rotated.compress(Bitmap.CompressFormat.JPEG, 88, it) }
                        rotated.recycle()
                        if (!written || !tmpFile.renameTo(photoFile)) throw IOException("rotated picture not written")
                        photoStore.markUpdated()
                        didRotate = true
                    }
                } catch (e: Exception) {
                    tmpFile.delete()
                    // the picture stays as it was
                }
            }
            // Reload and sync follow only a real rotation, but the revision still rises, for
            // example from 3 to 4, even when the file was missing.
            if (didRotate) store.profileState.value = store.loadProfile()
            if (didRotate) host.profileSyncService.refreshProfiles()
            revisionState.value = revisionState.value + 1
        } else {
            val store = host.profileStore
            val photoStore = store.avatarStore
            // The result of delete is ignored, so the reload and sync run even if no file existed.
            photoStore.getPhotoFile("self").delete()
            photoStore.markUpdated()
            store.profileState.value = store.loadProfile()
            host.profileSyncService.refreshProfiles()
            revisionState.value = revisionState.value + 1
        }
    }
}
