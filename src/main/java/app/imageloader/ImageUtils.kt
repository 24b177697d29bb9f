package app.imageloader

import Q3.x6
import Z2.a_2
import Z2.f_2
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import java.util.ArrayList
import t5.l_2

internal object ImageUtils {
    fun closeQuietly(closeable: java.io.Closeable) {
        try {
            closeable.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }
    }

    val KNOWN_EXTENSIONS = l_2(ArrayList<String>(20).toTypedArray())
    /**
     * Reading Bitmap.Config.HARDWARE needs API 26 or later.
     */
    val HARDWARE_CONFIG: Bitmap.Config = Bitmap.Config.HARDWARE

    fun resolveDimension(
        dimension: x6,
        scale: f_2,
    ): Int =
        when (dimension) {
            is a_2 -> {
                dimension.a
            }

            else -> {
                // Any dimension other than a_2 becomes an extreme value chosen by the scale:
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
        // Null input returns null without consulting the map.
        if (url == null || j5.f_2.x(url)) return null
        val withoutFragment = j5.f_2.M(url, '#', url)
        val withoutQuery = j5.f_2.M(withoutFragment, '?', withoutFragment)
        val extension = j5.f_2.K(j5.f_2.K(withoutQuery, '/', withoutQuery), '.', "")
        return map.getMimeTypeFromExtension(extension)
    }

    /**
     * A path-segment check alone is not enough; the scheme must also be file.
     */
    fun isAndroidAssetUri(uri: Uri): Boolean = uri.scheme == "file" && P4.m_2.v(uri.pathSegments) == "android_asset"
}
