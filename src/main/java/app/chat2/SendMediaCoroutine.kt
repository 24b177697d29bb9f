/*
 * Reads the picked file's bytes on the IO dispatcher and hands them to sendBytesCoroutine in a
 * separate coroutine. Read failures land in pendingStatusMutable, and the initialized flag is
 * cleared on both paths.
 */
package app.chat2

import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.data.files.ContentType
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun ChatViewModel.sendMedia(contentType: ContentType, uri: Uri, displayName: String?) {
    pendingStatusMutable.value = ChatState.Idle
    try {
        val payload = withContext(Dispatchers.IO) {
            ReadPickedFile(this@sendMedia, uri, contentType, displayName).read()
        }
        AppLogger.e("sendMedia prepared ${payload.size} bytes type=$contentType")
        // Launched rather than awaited, so sendMedia returns once the bytes are read, and errors
        // while sending never reach the catch below.
        viewModelScope.launch { sendBytesCoroutine(payload, contentType, null, null) }
    } catch (ex: Exception) {
        AppLogger.d("sendMedia failed", ex)
        pendingStatusMutable.value = ErrorResult2(ex.message ?: "Failed to read file")
    } finally {
        initialized.set(false)
    }
}
