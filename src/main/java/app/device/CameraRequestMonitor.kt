/*
 * Serves several unrelated roles that share one untyped state field and one boolean flag. The
 * constructor decides what state holds, and each method casts state to the type it needs, so a
 * method must only be called on an instance built for its role. The flag-only constructor backs
 * request tracking: monitored callbacks add futures to a synchronized list, which getRequestFuture
 * combines and cancelPendingRequests cancels. The scroll-driven overrides return zero when the
 * flag is false.
 */
package app.device

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.util.Log
import android.util.Range
import androidx.concurrent.futures.n_2
import app.batch.Batch
import app.bundle.ActionAdapter
import app.bundle.CaptureOptionsBuilder
import app.camera.ComboCaptureCallback
import app.camera.MonitoringCaptureCallback
import app.camera.ZoomController
import app.chat.ui.AppExecutors
import app.concurrent.FutureHandle
import app.futures.AllAsListFuture
import app.futures.CompletedFutures
import app.futures.FutureChains
import app.input.ScrollConnection
import app.scroll.ScrollDriver
import app.tasks.EmptyState
import app.unit.ComposeColor
import com.google.android.gms.internal.auth.b0_2
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Objects

// Depending on the constructor, state holds a Uri, a CancellationSignal, a list of pending
// request futures, a zoom Range or a ScrollDriver.
class CameraRequestMonitor : ScrollConnection, ZoomController {
    /**
     * Holds whatever the chosen constructor stored; the no-argument constructor leaves it null.
     */
    var state: Any? = null
    var flag: Boolean = false

    // The third argument is not used.
    constructor(uri: Uri, flag: Boolean, ignored: Boolean) {
        state = uri
        this.flag = flag
    }

    constructor(flag: Boolean) {
        state = Collections.synchronizedList(ArrayList<Any?>())
        this.flag = flag
    }

    constructor(z: Boolean, str: String) {
        flag = z
        state = str
    }

    constructor()

    fun cancel() {
        val signal: CancellationSignal?
        synchronized(this) {
            // The check-and-set under the lock makes cancel a once-only action, and later calls
            // return immediately.
            if (flag) return
            flag = true
            signal = state as CancellationSignal?
        }
        // The signal is cancelled outside the lock. Threads waiting on this monitor are woken
        // whether or not cancel throws, and any exception is rethrown after the wake-up.
        if (signal != null) {
            try {
                signal.cancel()
            } catch (e: Throwable) {
                synchronized(this) {
                    (this as java.lang.Object).notifyAll()
                }
                throw e
            }
        }
        synchronized(this) {
            (this as java.lang.Object).notifyAll()
        }
    }

    fun monitorCaptureCallback(
        captureCallback: CameraCaptureSession.CaptureCallback
    ): CameraCaptureSession.CaptureCallback {
        // Without the flag, the callback is returned unchanged and nothing is tracked.
        if (!flag) {
            return captureCallback
        }
        val completer = MonitoringCaptureCallback(2)
        val list = state as MutableList<Any?>
        val realFuture = completer.future as n_2
        list.add(realFuture)
        "RequestListener $completer monitoring $this".also { Log.d("RequestMonitor", it) }
        // Registers a listener, built from this monitor, the completer and its future, that runs
        // on the app executor when the future completes.
        realFuture.addListener(EmptyState(this, completer, realFuture, 12), AppExecutors.executor())
        return ComboCaptureCallback(
            Arrays.asList<CameraCaptureSession.CaptureCallback>(completer, captureCallback)
        )
    }

    fun getRequestFuture(): FutureHandle {
        val list = state as List<FutureHandle>
        // An empty list yields the ready-made EMPTY future. Otherwise a copy of the list is
        // combined, so requests added later are not part of the returned future.
        return if (list.isEmpty()) CompletedFutures.EMPTY
        else {
            return FutureChains.detachCancellation(
                FutureChains.transform(
                    AllAsListFuture(ArrayList(ArrayList(list)), false, AppExecutors.executor()),
                    ActionAdapter(Batch(8), 7),
                    AppExecutors.executor()))
        }
    }

    fun cancelPendingRequests() {
        // Cancels a snapshot of the list, passing true to cancel; a null entry makes
        // requireNonNull throw.
        val linkedList = LinkedList<FutureHandle>(state as List<FutureHandle>)
        while (!linkedList.isEmpty()) {
            val future = linkedList.poll()
            Objects.requireNonNull(future)
            future.cancel(true)
        }
    }

    /**
     * Builds the flag object with a last argument of 0 and discards it, while createBooleanFlag
     * returns its object built with 1.
     */
    fun createLongFlag(name: String, defaultValue: Long) {
        b0_2(this, name, defaultValue, 0)
    }

    fun createBooleanFlag(name: String, defaultValue: Boolean): b0_2 {
        return b0_2(this, name, defaultValue, 1)
    }

    override fun applyCaptureSettings(builder: CaptureOptionsBuilder) {
        // The zoom ratio is reset to 1.0 on every call; the settings override is added only when
        // the flag is set and on API 34 or later, where that key exists.
        builder.setOption(CaptureRequest.CONTROL_ZOOM_RATIO, 1.0f)
        if (flag) {
            if (Build.VERSION.SDK_INT >= 34)
                builder.setOption(CaptureRequest.CONTROL_SETTINGS_OVERRIDE, 1)
        }
    }

    override fun getMaxZoomRatio(): Float {
        return (state as Range<Float>).upper
    }

    override fun getMinZoomRatio(): Float {
        return (state as Range<Float>).lower
    }

    override fun onCaptureSessionClosed() {}

    override fun applyZoomTransform(timestamp: Long, frameNumber: Int, atTime: Long): Long {
        if (flag) {
            val scrollDriver = (this.state as ScrollDriver)
            // While the driver's mutator scope is busy, no scroll is consumed and zero is
            // returned.
            if (scrollDriver.mutatorScope.isBusy()) {
                return 0
            }
            // The main-axis delta for atTime is reversed if needed, consumed by the scope,
            // reversed back and packed as an offset.
            return scrollDriver.toOffset(
                scrollDriver.reverseIfNeeded(
                    scrollDriver.mutatorScope.consumeScroll(
                        scrollDriver.reverseIfNeeded(scrollDriver.mainAxisOf(atTime))
                    )
                )
            )
        }
        return 0
    }

    override suspend fun awaitZoomUpdate(consumed: Long, available: Long): ComposeColor {
        if (!flag) {
            return ComposeColor(0L)
        }
        // Returns the part of available that the fling did not use, computed as available minus
        // the fling result.
        val result: ComposeColor = (state as ScrollDriver).fling(available)
        return ComposeColor(
            ComposeColor.subtract(
                available, result.value
            )
        )
    }

    override fun onCaptureResult(captureResult: TotalCaptureResult) {
    }
}
