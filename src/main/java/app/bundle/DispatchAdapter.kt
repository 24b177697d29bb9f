/*
 * Holds a `kind` tag plus a `target` and a `payload`, all fixed at construction, and implements
 * several callback interfaces whose methods cast those fields to the types the kind calls for. The
 * work it serves includes loading and deleting queued events in an SQLite event store, checking
 * the surfaces gathered for a capture session, and starting camera initialization. It also offers
 * a surface to a texture preview, runs foreground or thunk work under a cancellation flag, and
 * removes a Nearby endpoint after a failed connection request. Calling a method on an instance
 * built for a kind that stores other types throws ClassCastException.
 */
package app.bundle

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import callbacks.CameraInitFunction
import camera.ImageAvailableListener
import camera.ImageSource
import camera.SurfaceClosedException
import camera.SurfaceHandle
import common.SharedAdapter
import concurrent.ObservableFuture
import connect.NearbyConnector
import effects.ProcessorHolder
import eventlog.DropReason
import eventstore.DatabaseFunction
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.StoredEvent
import foreground.ForegroundTask
import functions.Thunk
import futures.AsyncTransform
import futures.CallbackDispatch
import futures.FutureChain
import futures.FutureUtils
import futures.ImmediateFuture
import logging.Logger
import logs.Diagnostics
import pipeline.CaptureSessionBase
import pipeline.SessionController
import preview.CompleterConsumer
import priorities.DeliveryPriority
import processing.InputFormat
import processing.ThreadChecks
import provider.CameraProviderImpl
import runtime.UnitMarker
import shared.MainExecutors
import support.BundleAdapter
import synchronization.GuardedTask
import tasks.FailureListener
import transport.DeliveryContext
import upload.EventUploader
import viewimpl.TexturePreview
import work.CancellationMarker
import work.GuardedRunnable
import work.SameThreadExecutor
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DispatchAdapter : CallbackToFutureAdapter.Resolver<Any?>, ImageAvailableListener, SurfaceConfigListener, FailureListener, GuardedTask, DatabaseFunction, AsyncTransform {
    /**
     * These fields are read-only after construction, so each instance serves a single purpose.
     */
    val kind: Int; val payload: Any?; val target: Any?;
    constructor(cameraProvider: CameraProviderImpl, cameraRuntime: CameraRuntime) { kind = 7; payload = cameraProvider; target = cameraRuntime; }
    constructor(target: Any?, kind: Int, payload: Any?) { this.kind = kind; this.target = target; this.payload = payload; }
    /**
     * Kind 5 pairs an ExecutorService with the block that attachCompleter later runs on it.
     */
    constructor(service: ExecutorService, block: Thunk) { kind = 5; target = service; payload = block as kotlin.jvm.internal.m_2; }
    /**
     * Loads events for the context's priority, fills any room left from the other priorities of
     * the same backend, then attaches each event's metadata. It returns at most loadBatchSize
     * events in total.
     */
    override fun applyDatabase(input: Any?): Any? { val database = input as SQLiteDatabase; val store = this@DispatchAdapter.target as EventStore;
        val config = store.config
        val batchSize = config.loadBatchSize
        val context = this@DispatchAdapter.payload as DeliveryContext
        val list = store.loadEvents(database, context, batchSize)
        // Top up the batch with events of the same backend at the other priorities
        for (priority in DeliveryPriority.values()) { if (priority == context.priority) continue; val size = list.size
            // For example, a batch size of 100 with 70 already loaded leaves 30 for the next
            // priority. Once nothing remains, the loop stops early.
            val remaining = config.loadBatchSize - size
            if (remaining <= 0) break; val contextBuilder = DeliveryContext.builder(); contextBuilder.setBackendName(context.backendName)
            // The new context keeps the backend name and extras and changes only the priority.
            if (priority == null) { throw NullPointerException("Null priority") }; contextBuilder.priority = priority; contextBuilder.extras = context.extras
            list.addAll(store.loadEvents(database, contextBuilder.build(), remaining))
        }; val map = HashMap<Long, Set<MetadataEntry>>(); val builder = StringBuilder("event_id IN (")
        // Builds a selection that lists the ids separated by commas, for example "event_id IN
        // (3,7,9)".
        for (i in 0 until list.size) { builder.append((list[i] as StoredEvent).id); if (i < list.size - 1) builder.append(','); }
        val selection = builder.append(')')
        val cursor = database.query("event_metadata", arrayOf("event_id", "name", "value"), selection.toString(), null, null, null, null)
        // Rows are grouped into a set per event id, so repeated identical name/value pairs
        // collapse. The cursor is closed in finally even if reading throws.
        try { while (cursor.moveToNext()) { val eventId = cursor.getLong(0); var set = map[eventId]
                if (set == null) { set = HashSet(); map[eventId] = set }
                (set as MutableSet<MetadataEntry>).add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally { cursor.close() }
        val iterator = list.listIterator()
        while (iterator.hasNext()) { val stored = iterator.next() as StoredEvent
            if (!map.containsKey(stored.id)) continue
            // Events without metadata are left untouched. Each of the others is rebuilt with all
            // its metadata pairs added and replaces the original in place through the list
            // iterator.
            val eventBuilder = stored.event.toBuilder(); val id = stored.id; for (entry in map[id]!!) { eventBuilder.addMetadata(entry.name, entry.value) }
            val event = eventBuilder.build(); iterator.set(StoredEvent(id, stored.deliveryContext, event))
        }; return list
    }
    override fun apply(input: Any?): ObservableFuture { when (kind) { 13 -> { val controller = this.target as SessionController
                // The controller is reset before the handle is closed, and the release future is
                // returned last, so callers wait on the release.
                controller.reset(); (this.payload as CloseHandle).close(); return controller.releaseAsync() }
        else -> { val list = input as List<*>; val session = this.target as CaptureSessionBase
                Logger.debug("SyncCaptureSessionBase", "[" + session + "] getSurface done with results: " + list); val future: ImmediateFuture
                // An empty list gives a future holding an IllegalArgumentException. A null entry
                // means that surface could not be obtained, and the SurfaceHandle at the same
                // index in payload is reported in a SurfaceClosedException. Only the first null is
                // reported.
                if (list.isEmpty()) { val error = IllegalArgumentException("Unable to open capture session without surfaces"); future = ImmediateFuture(error, 1) }
                else if (list.contains(null)) { val indexOf = list.indexOf(null); val surfaceHandle = (this.payload as ArrayList<*>)[indexOf] as SurfaceHandle
                    val closed = SurfaceClosedException("Surface closed", surfaceHandle); future = ImmediateFuture(closed, 1) }
                else { future = FutureUtils.immediate(list) }; return future
            }
        }
    }
    /**
     * The incoming source is ignored, and the listener in payload is notified with target instead.
     * Kind 1 passes a SafeImageSource, and other kinds pass a SharedAdapter.
     */
    override fun notifyCallback(source: ImageSource) { when (kind) { 1 -> { val imageSource = this.target as SafeImageSource; (this.payload as ImageAvailableListener).notifyCallback(imageSource); return }
        else -> { val adapter = this.target as SharedAdapter; (this.payload as ImageAvailableListener).notifyCallback(adapter); return } } }
    override fun runDatabaseTask(): Any? {
        when (kind) {
            10 -> { val store = (this.target as EventUploader).eventStore as EventStore; val iterable = this.payload as Iterable<Long>
                // Kind 10 returns without touching the database when there are no ids to delete.
                if (!iterable.iterator().hasNext()) { return null }
                val statement = "DELETE FROM events WHERE _id in " + EventStore.toIdList(iterable)
                store.openDatabase().compileStatement(statement).execute(); return null }
            else -> { val uploader = this.target as EventUploader; val counts = this.payload as HashMap<*, *>
                for (entry in counts.entries) {
                    // Each map entry gives a source name and a count. The count is widened to Long
                    // and recorded as dropped with the same reason for every entry.
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD; val key = entry.key as String
                    (uploader.droppedEventLog as EventStore).recordDroppedEvent(count, reason, key)
                }; return null }
        }
    }
    override fun applySurfaceConfig(config: SurfaceConfig) { val holder = this.target as ProcessorHolder
        // YUV is chosen only when the camera info reports support and the config also prefers YUV;
        // otherwise DEFAULT is used.
        var format = InputFormat.DEFAULT; if ((this.payload as SurfaceRequestHandle).cameraInfo.isSupported() && config.prefersYuv) format = InputFormat.YUV
        val renderer = holder.renderer
        // The renderer must already be initialized and this must run on its GL thread. It rebuilds
        // with the current output only when the format actually changes.
        ThreadChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
        ThreadChecks.checkThread(renderer.glThread as Thread)
        if (renderer.inputFormat as InputFormat != format) { renderer.inputFormat = format
            renderer.rebuild(renderer.currentOutput) } }
    /**
     * Each kind starts work that will later settle completer, and returns a label used to describe
     * the future. Kind 5 returns UnitMarker.instance instead of a string.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? { when (kind) { 0 -> { val cameraRuntime = this.target as CameraRuntime
                val elapsedRealtime = SystemClock.elapsedRealtime(); val context = this@DispatchAdapter.payload as Context
                // The start time is read before the init task is queued on the runtime's own
                // executor, so the task receives when initialization was requested.
                val executor: Executor = cameraRuntime.executor; executor.execute(CameraInitTask(cameraRuntime, context, executor, 1, completer, elapsedRealtime))
                return "CameraX initInternal" }
            // Kind 2 only parks the completer in the shared reference, so whoever reads that
            // reference must complete it later. The label includes the request's hash code.
            2 -> { val request = this.target as SurfaceRequestHandle; (this.payload as AtomicReference<CallbackToFutureAdapter.Completer<Any?>?>).set(completer)
                return "SurfaceRequest-surface-recreation(${(request as Object).hashCode()})" }
            // The cancellation listener is attached before the runnable is queued, and it shares
            // the flag with the GuardedRunnable that runs the ForegroundTask.
            4 -> { val cancelled = AtomicBoolean(false); completer.addCancellationListener(CancellationMarker(cancelled, 0), SameThreadExecutor.INSTANCE)
                val task = this.payload as ForegroundTask
                val runnable = GuardedRunnable(cancelled, completer, task, 0)
                val executor = this.target as Executor
                executor.execute(runnable)
                return "setForegroundAsync" }
            5 -> { val cancelled = AtomicBoolean(false); completer.addCancellationListener(CancellationMarker(cancelled, 1), SameThreadExecutor.INSTANCE)
                val block = this.payload as kotlin.jvm.internal.m_2
                val runnable = GuardedRunnable(cancelled, completer, block as Thunk)
                val executorService = this.target as ExecutorService
                executorService.execute(runnable)
                return UnitMarker.instance }
            7 -> { val cameraProvider = this@DispatchAdapter.payload as CameraProviderImpl; val cameraRuntime = this.target as CameraRuntime
                // Under the provider's lock, it chains the camera init function onto an
                // already-completed empty future on the main thread. A main-thread listener then
                // settles completer through the callback built around the runtime.
                synchronized(cameraProvider.lock) { var chain = FutureChain.from(ImmediateFuture.EMPTY)
                    val initFunction = CameraInitFunction(cameraRuntime, 6); val transform = FunctionAdapter(initFunction, 9)
                    val mainExecutor = MainExecutors.mainThread()
                    chain = FutureUtils.transformAsync(chain, transform, mainExecutor)
                    val callback = BundleAdapter(completer, 5, cameraRuntime as Object)
                    val listenerExecutor = MainExecutors.mainThread()
                    chain.addListener(CallbackDispatch(chain, 0, callback), listenerExecutor) }
                return "ProcessCameraProvider-initializeCameraX" }
            else -> { val texturePreview = this.target as TexturePreview; Logger.debug("TextureViewImpl", "Surface set on Preview.")
                // For other kinds, the Surface in payload is given to the preview's current
                // surface request. The consumer receives completer, and the main executor is
                // passed along with them.
                val request = texturePreview.surfaceRequest; val mainExecutor = MainExecutors.mainThread()
                val consumer = CompleterConsumer(completer, 3); val surface = this.payload as Surface
                request.provideSurface(surface, mainExecutor, consumer); return "provideSurface[request=${texturePreview.surfaceRequest} surface=$surface]" }
        } }
    /**
     * After logging the failure, the endpoint id held in payload is removed from the connector's
     * pending endpoints.
     */
    override fun onRequestFailed(error: Exception) { Diagnostics.logger.error("Nearby: requestConnection failed", arrayOf(), error)
        (target as NearbyConnector).pendingEndpoints.remove(payload as String) }
}
