/*
 * Builds the user's profile from SharedPreferences plus the self photo path from avatarStore and
 * exposes it as a StateFlow. It rereads the profile only when setUserId stores a new id. The
 * companion reads the self photo file and shrinks it with compressAvatar to fit MAX_AVATAR_BYTES.
 * When decoding or compression throws, it falls back to the raw bytes if they already fit.
 */
package app.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.chat3.ContactPhotoStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Хранит ID, имя и username пользователя; фото берётся из avatarStore. */
class UserProfileStore(context: Context, val avatarStore: ContactPhotoStore) {
    val prefs = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
    /**
     * Reads prefs during construction, which works because prefs is declared above it.
     */
    val profileState = MutableStateFlow(loadProfile())

    val profileFlow = profileState.asStateFlow()

    /** Устанавливает user id. Если он другой — сохраняет его и перечитывает профиль. */
    fun setUserId(userId: String) {
        if (userId.isBlank()) return
        // Compared to the stored id, so setting the same id again neither writes nor emits.
        val current = prefs.getString(KEY_USER_ID, "").orEmpty()
        if (current != userId) {
            prefs.edit().putString(KEY_USER_ID, userId).apply()
            profileState.value = loadProfile()
        }
    }

    internal fun loadProfile(): UserProfile {
        val selfPath = avatarStore.getPhotoPath("self")
        return UserProfile(
            userId = prefs.getString(KEY_USER_ID, "").orEmpty(),
            displayName = prefs.getString(KEY_DISPLAY_NAME, "").orEmpty(),
            username = (prefs.getString(KEY_USERNAME, null) ?: prefs.getString(KEY_EMAIL, "").orEmpty()).trim(),
            email = prefs.getString(KEY_USERNAME, null) ?: prefs.getString(KEY_EMAIL, "").orEmpty(),
            avatarPath = selfPath,
        )
    }

    companion object {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_USERNAME = "username"
        private const val KEY_EMAIL = "email"
        /** Максимальный размер аватара в байтах. */
        const val MAX_AVATAR_BYTES = 12_000

        /** Загружает собственное фото профиля и сжимает его. */
        fun loadSelfAvatar(store: UserProfileStore): ByteArray? {
            val path = store.avatarStore.getPhotoPath("self")
                ?.let { java.io.File(it) }
                ?.takeIf { it.exists() } ?: return null
            val raw = try {
                path.readBytes()
            } catch (_: Exception) {
                return null
            }
            // An empty file gives null rather than an empty avatar.
            if (raw.isEmpty()) return null
            return try {
                compressAvatar(raw, MAX_AVATAR_BYTES)
            } catch (_: Exception) {
                if (raw.size <= MAX_AVATAR_BYTES) raw else null
            }
        }

        /** Сжимает аватар под maxBytes. Возвращает JPEG, исходные байты или null. */
        fun compressAvatar(bytes: ByteArray, maxBytes: Int): ByteArray? {
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            val w = opts.outWidth
            val h = opts.outHeight
            // Bounds could not be read, so the bytes are kept only if they are already small
            // enough.
            if (w <= 0 || h <= 0) return if (bytes.size <= maxBytes) bytes else null
            var sample = 1
            // Doubles the sample until both sides are at most 256, e.g. 1000x600 goes through 1, 2
            // and 4, ending at 250x150.
            while (w / sample > 256 || h / sample > 256) sample *= 2
            val opts2 = BitmapFactory.Options().apply { inSampleSize = sample }
            var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts2) ?: return null
            var out = java.io.ByteArrayOutputStream()
            var quality = 70
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Lowers JPEG quality by 10 from 70 while the output is too large, stopping after
            // quality 20 (70, 60, 50, 40, 30, 20).
            while (out.size() > maxBytes && quality > 25) {
                out.reset()
                quality -= 10
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
            // Still too big, so each side is halved (not below 48 pixels) and compression is
            // retried from quality 60 down to 20.
            if (out.size() > maxBytes) {
                val newW = (bitmap.width * 0.5f).toInt().coerceAtLeast(48)
                val newH = (bitmap.height * 0.5f).toInt().coerceAtLeast(48)
                val scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true)
                bitmap.recycle()
                bitmap = scaled
                quality = 60
                out = java.io.ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                while (out.size() > maxBytes && quality > 20) {
                    out.reset()
                    quality -= 10
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                }
                bitmap.recycle()
            } else bitmap.recycle()
            // After both passes the output is returned whatever its size; only an empty stream
            // gives null.
            return out.toByteArray().takeIf { it.isNotEmpty() }
        }
    }
}
