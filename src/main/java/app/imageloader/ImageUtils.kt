/*
 * Gathers stateless image-loading helpers: closing streams, turning size dimensions into pixel
 * ints, guessing a MIME type from a URL's extension and spotting Android asset file URIs.
 */
package app.imageloader

import coil.size.Dimension
import coil.size.Scale
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import java.util.ArrayList
import okhttp3.Headers

internal object ImageUtils {
    fun closeQuietly(closeable: java.io.Closeable) {
        try {
            closeable.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }
    }

    val KNOWN_EXTENSIONS = Headers.headersOf(*ArrayList<String>(20).toTypedArray())
    val HARDWARE_CONFIG: Bitmap.Config = Bitmap.Config.HARDWARE

    fun resolveDimension(
        dimension: Dimension,
        scale: Scale,
    ): Int =
        when (dimension) {
            is Dimension.Pixels -> {
                dimension.px
            }

            else -> {
                // Any dimension other than Pixels becomes an extreme value chosen by the scale:
                // ordinal 0 gives Int.MIN_VALUE, ordinal 1 gives Int.MAX_VALUE.
                when (scale.ordinal) {
                    0 -> Int.MIN_VALUE
                    1 -> Int.MAX_VALUE
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }

    fun getMimeType(
        map: MimeTypeMap,
        url: String?,
    ): String? {
        if (url == null || url.isBlank()) return null
        // Example: "a/b.png?v=1#top" loses "#top", then "?v=1", keeps "b.png" after the last slash
        // and "png" after the last dot; a name with no dot gives an empty extension.
        val withoutFragment = url.substringBeforeLast('#', url)
        val withoutQuery = withoutFragment.substringBeforeLast('?', withoutFragment)
        val extension = withoutQuery.substringAfterLast('/', withoutQuery).substringAfterLast('.', "")
        return map.getMimeTypeFromExtension(extension)
    }

    fun isAndroidAssetUri(uri: Uri): Boolean = uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset"
}
