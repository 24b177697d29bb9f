/*
 * Hosts a PreviewView made by ContextListenerInit. Its analysis runs on a private single-thread
 * executor and writes a result into the scanned state, with the handled flag passed in beside it.
 * The effect keyed on that state forwards each new String to onQrCodeScanned.
 */
package app.ui.pairing

import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.pairing.ContextListenerInit
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The camera preview of the QR scan. The first QR text the analysis finds is passed to
 * [onQrCodeScanned], once.
 */
@Composable
fun CameraPreviewComposable(onQrCodeScanned: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scanned = remember { mutableStateOf<Any?>(null) }
    val handled = remember { AtomicBoolean(false) }
    // Remembered, so one executor lives as long as the composable; the effect below shuts it down
    // on dispose.
    val analysisExecutor = remember { Executors.newSingleThreadExecutor() }
    DisposableEffect(analysisExecutor) {
        onDispose { analysisExecutor.shutdown() }
    }
    // Null and values that are not Strings are ignored.
    LaunchedEffect(scanned.value) {
        (scanned.value as? String)?.let(onQrCodeScanned)
    }
    // Built on every recomposition, but AndroidView calls its factory only when the view is first
    // created.
    val factory = ContextListenerInit(ContextCompat.getMainExecutor(context), analysisExecutor, lifecycleOwner, handled, scanned)
    AndroidView(
        factory = { ctx -> factory.invoke(ctx) as PreviewView },
        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
    )
}
