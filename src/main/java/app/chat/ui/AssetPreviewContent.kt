package app.chat.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.Dialog

/**
 * Full-size preview of a group image, from its bytes or else from its file; a tap or dismiss
 * closes it. An image that cannot be decoded shows a short note instead.
 */
@Composable
fun AssetPreviewContent(bytes: ByteArray?, path: String?, onClose: () -> Unit) {
    val bitmap = remember(bytes, path) {
        try {
            if (bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            else if (path != null) BitmapFactory.decodeFile(path)
            else null
        } catch (e: Exception) {
            null
        }
    }
    Dialog(onDismissRequest = onClose) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onClose),
                contentScale = ContentScale.Fit,
            )
        } else {
            Text(LocalizedText.select("Cannot show image", "Slike ni mogoče prikazati"), Modifier.clickable(onClick = onClose))
        }
    }
}
