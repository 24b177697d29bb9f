package nearby

import android.content.Context
import android.webkit.MimeTypeMap

/**
 * Nearby sharing: the panel's requests, preset messages and files go to discovered endpoints
 * through it; a received file is saved from [appContext].
 */
class NearbyManager(context: Context) {
    val appContext: Context = context.applicationContext

    companion object {
        /** The MIME type a saved file is registered under, from its extension. */
        @JvmStatic
        fun mimeTypeOf(fileName: String): String {
            val ext = fileName.substringAfterLast('.', "").lowercase()
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
        }
    }
}
