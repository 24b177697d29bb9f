/*
 * A Runnable that builds two CameraX use cases, a preview on the given view and an image analysis,
 * and binds both to the back camera for the lifecycle owner's lifetime. The analyzer runs on
 * analysisExecutor and passes each frame to an ML Kit scanner limited to QR codes. The found
 * barcodes go to DeviceListHandler, which shares the handled flag, the main executor and the
 * scanned state.
 */
package app.tasks

import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import app.logging.AppLogger
import app.pairing.DeviceListHandler
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs once the camera provider is ready (ContextListenerInit): binds the preview and a QR
 * analysis to the back camera. Each analysed frame goes to the barcode scanner; the first QR text
 * found is posted to [scanned] on [mainExecutor] (DeviceListHandler). A device without a camera
 * leaves the preview empty.
 */
class CameraBindTask(
    private val providerFuture: ListenableFuture<ProcessCameraProvider>,
    private val analysisExecutor: ExecutorService,
    private val lifecycleOwner: LifecycleOwner,
    private val previewView: PreviewView,
    private val handled: AtomicBoolean,
    private val mainExecutor: Executor,
    private val scanned: MutableState<Any?>,
) : Runnable {
    @ExperimentalGetImage
    override fun run() {
        val provider = providerFuture.get()
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        // With KEEP_ONLY_LATEST, frames that arrive while a scan is still running are dropped, and
        // only the newest one waits.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        val scanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build(),
        )
        // Each frame must be closed or CameraX stops sending new ones. It is closed at once when
        // it has no image, or once its scan completes, whether the scan succeeded or failed.
        analysis.setAnalyzer(analysisExecutor) { proxy ->
            val image = proxy.image
            if (image == null) {
                proxy.close()
            } else {
                scanner.process(InputImage.fromMediaImage(image, proxy.imageInfo.rotationDegrees))
                    .addOnSuccessListener { barcodes -> DeviceListHandler(handled, mainExecutor, scanned).invoke(barcodes) }
                    .addOnCompleteListener { proxy.close() }
            }
        }
        try {
            // Unbinding first lets a repeated run bind again without clashing with use cases that
            // are already bound.
            provider.unbindAll()
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            // The scanner observes the lifecycle, so ML Kit closes it when the owner is destroyed.
            lifecycleOwner.lifecycle.addObserver(scanner)
        } catch (e: Exception) {
            // When binding fails, no lifecycle will close the scanner, so it is closed here.
            scanner.close()
            AppLogger.w("QR camera bind failed", e)
        }
    }
}
