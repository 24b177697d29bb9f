package app.chat2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.chat.ui.StreamUtils
import java.io.ByteArrayOutputStream
import kotlin.math.min

class ScaledImageLoader(
    private val viewModel: GroupChatViewModel,
    private val uri: Uri,
) {
    /**
     * Reads the image and re-encodes it as JPEG, scaled down to at most 1280 px on the longer side.
     * Returns the original bytes when they cannot be decoded as a bitmap.
     */
    suspend operator fun invoke(): ByteArray {
        val input =
            viewModel.appContext.contentResolver.openInputStream(uri)
                ?: error("Cannot read image")
        val original =
            input.use { stream ->
                StreamUtils.readAllBytes(stream)
            }
        val bmp = BitmapFactory.decodeByteArray(original, 0, original.size) ?: return original
        val max = 1280
        // For 2560x1920, scale is 1280/2560 = 0.5, giving 1280x960. Images already within 1280
        // keep scale 1.
        val scale = min(1f, max.toFloat() / maxOf(bmp.width, bmp.height))
        // coerceAtLeast(1) stops a very thin image from rounding one side to zero.
        val w = (bmp.width * scale).toInt().coerceAtLeast(1)
        val h = (bmp.height * scale).toInt().coerceAtLeast(1)
        val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bmp, w, h, true) else bmp
        val out = ByteArrayOutputStream()
        // Decodable images are always re-encoded as JPEG at quality 82, even when not scaled.
        scaled.compress(Bitmap.CompressFormat.JPEG, 82, out)
        return out.toByteArray()
    }
}
