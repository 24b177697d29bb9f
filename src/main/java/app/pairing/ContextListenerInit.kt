/*
 * Builds a camera PreviewView for the given Context and returns it at once, while the camera
 * provider is obtained asynchronously. When the provider future completes, CameraBindTask runs on
 * the service executor with the future, the preview view, the lifecycle owner, the running flag
 * and the nonce state.
 */
package app.pairing

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import app.tasks.CameraBindTask
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class ContextListenerInit(
    val service: Executor,
    val backgroundExecutor: ExecutorService,
    val activity: LifecycleOwner,
    val running: AtomicBoolean,
    val nonce: MutableState<Any?>,
) : (Any?) -> Any {
    override fun invoke(context: Any?): Any {
        val ctx = context as Context
        val previewView = PreviewView(ctx)
        val providerFuture = ProcessCameraProvider.getInstance(ctx)
        providerFuture.addListener(
            CameraBindTask(providerFuture, backgroundExecutor, activity, previewView, running, service, nonce),
            service,
        )
        // Returned before any camera binding has happened.
        return previewView
    }
}
