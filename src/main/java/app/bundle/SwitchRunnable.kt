/*
 * Runs one of many unrelated actions, chosen by the integer kind, on a target object and a payload
 * that are both cast to whatever that branch expects. Callers build an instance with a target, a
 * kind code and a payload, then hand it to an executor or handler, so the chosen action runs on
 * that thread. No state is kept between runs; each branch reads or changes fields of its target,
 * or calls into it. A kind paired with the wrong argument types fails with a ClassCastException
 * only when run is called. Kinds 0 to 28 have their own branches, and any other value reaches the
 * last branch, which releases a Surface and its SurfaceTexture.
 */
package app.bundle

import android.app.job.JobParameters
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.LongSparseArray
import android.view.Surface
import androidx.profileinstaller.ProfileInstallerInitializer
import app.activity.BackAwareActivity
import app.activity.BackDispatcher
import app.call.AnswerSdpObserver
import app.call.CallController
import app.callbacks.DispatchConsumer
import app.camera.DeferrableSurface
import app.camera.RegisteredCallback
import app.camera.TaskFn
import app.functions.UnaryFunction
import app.camera.UtilityObjectV2
import app.capture.HashKey
import app.capture.LoaderViewBinding
import app.capture.Remover
import app.chat.ui.DirectExecutors
import app.chat.ui.FutureAdapter
import app.consumers.Registry
import app.logging.AppLogger
import app.executor.Descriptor
import app.fonts.VaultOptions
import app.fonts.VersionWrapper
import app.futures.FutureChains
import app.gl.GlChecks
import app.logging.Logger
import app.model.Chunk
import app.model.PreferencesValue
import app.model.WorkKey
import app.preview.ComputationResult
import app.preview.Range
import app.processor.Cluster
import app.processor.SurfaceReleaseConsumer
import app.processor.SyncManager
import app.processor.dual.DualSurfaceProcessor
import app.processor.dual.TextureReleaseConsumer
import app.signal.P2pMessage
import app.startup.RequestQueue
import app.startup.ThreadHelper
import app.state.ObservableState
import app.timeout.TimeoutTask
import app.transport.NetworkChangeMonitor
import app.transport.StateUpdateCoroutine
import app.widget.TypefaceTarget
import app.work.BundleOptions
import app.work.ExecutionListener
import app.work.WorkRequest
import app.work.constraints.ConstraintListener
import app.work.scheduling.Notifier
import app.work.trackers.UtilityGroupType
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import java.util.HashSet
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * target and payload are untyped and their meaning depends on kind; run casts them without checks,
 * so both must match the branch for that kind.
 */
class SwitchRunnable constructor(
  val target: Any?,
  val kind: Int,
  val payload: Any?,
) : Runnable {

  override fun run() {
    // Kinds outside 0 to 28 reach the else branch, which casts target to Surface and payload to
    // SurfaceTexture.
    when (kind) {
      0 -> (payload as TaskFn).accept(target as OutputEntry)
      // Cancels target first; payload may be null, and the safe call then skips the second cancel.
      1 -> {
        (target as Call).cancel()
        (payload as Call?)?.cancel()
      }
      2 -> (payload as TaskFn).accept(target as InputEntry)
      3 ->
        (target as RunOnce).onSurfaceRequested(payload as SurfaceRequest)
      4 -> {
        val d = target as DeferrableSurface
        val msg = payload as String
        try {
          // If this get throws, the open count is not decremented and the catch branch runs
          // instead of the log.
          d.mFuture.get()
          d.logCounts(
            "Surface terminated",
            DeferrableSurface.sOpenCount.decrementAndGet(),
            DeferrableSurface.sUseCount.get()
          )
        } catch (e: Exception) {
          Logger.e("DeferrableSurface", "Unexpected surface termination for $d\nStack Trace:\n$msg")
          // mClosed and mUseCount are read while mLock is held, so the message reflects one
          // consistent moment; the lock is released as the exception leaves the block.
          synchronized(d.mLock) {
            throw IllegalArgumentException(
              String.format(
                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                d,
                d.mClosed,
                d.mUseCount,
              ),
              e,
            )
          }
        }
      }
      5 ->
        ((target as PreferencesValue).mObserver as androidx.lifecycle.E_2)
          .i(payload as UtilityObjectV2)
      6 -> {
        val cfg = target as UtilityObjectV2
        // The value reaches the live data only while mAllowed is true; otherwise the update is
        // dropped.
        if (cfg.mAllowed.get()) {
          val uri = payload as UnaryFunction
          cfg.mLiveData.setValue(uri.value)
        }
      }
      7 -> {
        val co = target as BundleOptions
        val eventId = payload as WorkKey
        // The loop runs under mLock, so code that takes the same lock cannot change mEvents during
        // it; each listener gets the key with false.
        synchronized(co.mLock) {
          @Suppress("UNCHECKED_CAST")
          for (e in co.mEvents as ArrayList<ExecutionListener>) {
            e.notify(eventId, false)
          }
        }
      }
      8 ->
        (target as Notifier)
          .mDelayedWorkDispatcher.delayWorkOnHybridEnabled(payload as WorkRequest, 3)
      9 -> {
        val action = target as VaultOptions
        val rmc = payload as LongSparseArray<*>
        VersionWrapper.applyEntries(action, rmc)
      }
      10 -> (target as TypefaceTarget).onTypefaceLoaded(payload as Typeface)
      11 -> {
        val co = target as List<*>
        // Every listener receives the same constraints object from the payload; an empty list does
        // nothing.
        for (e in co) {
          (e as ConstraintListener).onConstraintChanged((payload as UtilityGroupType).constraints)
        }
      }
      12 -> {
        val processor = target as SyncManager
        val executor = processor.executor
        val output = payload as Cluster
        // The output's surface comes with a kind 1 callback bound to the processor and output, is
        // registered with the renderer, and is then recorded in outputSurfaces keyed by the
        // cluster.
        val surface = output.getSurface(executor, DispatchConsumer(processor, 1, output))
        processor.renderer.registerOutputSurface(surface)
        processor.outputSurfaces.put(output, surface)
      }
      13 -> {
        val processor = target as SyncManager
        processor.inputCount++
        val renderer = processor.renderer
        // inputCount is raised before these checks, so a request is counted even if a check
        // throws.
        GlChecks.checkState(renderer.initialized as AtomicBoolean, true)
        GlChecks.checkThread(renderer.glThread as Thread)
        val textureId = renderer.textureId
        val texture = SurfaceTexture(textureId)
        val request = payload as SurfaceRequest
        val resolution = request.resolution
        // The texture's buffer is sized to the request's resolution, for example 1920 by 1080,
        // before the Surface wraps it.
        texture.setDefaultBufferSize(resolution.width, resolution.height)
        val surface = Surface(texture)
        val cancellation = DispatchRunnable(processor, 6, request)
        val executor = processor.executor
        // The kind 6 cancellation listener is registered on the processor's executor before the
        // surface is provided.
        request.addCancellationListener(executor, cancellation)
        request.provideSurface(
          surface,
          executor,
          SurfaceReleaseConsumer(processor, request, texture, surface),
        )
        // The frame listener is attached only after provideSurface, and frames are delivered to
        // the processor on its handler.
        texture.setOnFrameAvailableListener(processor, processor.handler)
      }
      14 -> {
        val output = target as Cluster
        ((payload as AtomicReference<*>).get() as Registry).accept(
          AppTab(output),
        )
      }
      15 -> {
        val processor = target as DualSurfaceProcessor
        processor.inputCount++
        val request = payload as SurfaceRequest
        val renderer = processor.renderer
        GlChecks.checkState(renderer.initialized as AtomicBoolean, true)
        GlChecks.checkThread(renderer.glThread as Thread)
        val primary = request.isPrimary
        // The primary stream and the secondary stream each use their own texture.
        val textureId = if (primary) renderer.primaryTextureId else renderer.secondaryTextureId
        val previewSurfaceTexture = SurfaceTexture(textureId)
        val resolution = request.resolution
        // Set default buffer size
        previewSurfaceTexture.setDefaultBufferSize(
          resolution.width,
          resolution.height,
        )
        // Create surface
        val surface = Surface(previewSurfaceTexture)
        val releaser = TextureReleaseConsumer(processor, previewSurfaceTexture, surface)
        request.provideSurface(surface, processor.executor, releaser)
        // Only the secondary stream gets an OnFrameAvailableListener.
        if (primary) {
          // Each request replaces the stored texture for its stream, so a later primary request
          // overwrites the earlier reference.
          processor.primaryTexture = previewSurfaceTexture
        } else {
          processor.secondaryTexture = previewSurfaceTexture
          previewSurfaceTexture.setOnFrameAvailableListener(processor, processor.handler)
        }
      }
      16 -> {
        val processor = target as DualSurfaceProcessor
        val executor = processor.executor
        val output = payload as Cluster
        // Same steps as kind 12, but for the dual processor and with a kind 2 callback.
        val surface = output.getSurface(executor, DispatchConsumer(processor, 2, output))
        processor.renderer.registerOutputSurface(surface)
        processor.outputSurfaces.put(output, surface)
      }
      17 -> {
        // Answers an offer: it sets up the factory, creates a peer connection for the call id,
        // adds local tracks with video as the offer says, then applies the offer SDP as the remote
        // description.
        val offer = payload as P2pMessage
        val tester = target as CallController
        try {
          tester.initPeerConnectionFactory()
          val pc: PeerConnection =
            tester.createPeerConnection(offer.callId)
          tester.addLocalTracks(pc, offer.isVideo)
          val observer = AnswerSdpObserver(pc, tester, offer)
          pc.setRemoteDescription(
            observer,
            SessionDescription(
              SessionDescription.Type.OFFER,
              offer.sdp,
            ),
          )
        } catch (e: Exception) {
          // An exception from any step is logged and ends the call through failCall with the
          // exception's message, which may be null.
          AppLogger.instance.error("answerOffer", arrayOf<Any>(), e)
          tester.failCall(e.message)
        }
      }
      18 ->
        ((target as Chunk).owner as Range).surfaceProvider
          .onSurfaceRequested(payload as SurfaceRequest)
      19 -> {
        val regHandle = target as ComputationResult
        val current = regHandle.pendingRequest
        // The pending request and surface are cleared only if payload is the very same object,
        // compared by identity; a different or null payload leaves them in place.
        if (current != null && current === payload as SurfaceRequest?) {
          regHandle.pendingRequest = null
          regHandle.pendingSurface = null
        }
        // Whenever a release handle is present, it is released and cleared, even if the request
        // did not match.
        val handle = regHandle.releaseHandle
        if (handle != null) {
          handle.release()
          regHandle.releaseHandle = null
        }
      }
      20 -> {
        val monitor = target as NetworkChangeMonitor
        monitor.scheduledRecovery = null
        val currentTimeMillis = System.currentTimeMillis()
        val lastRecovery = monitor.lastRecoveryAt
        // With lastRecoveryAt at 10,000 ms and now at 15,000 ms, elapsed is 5,000 and the run is
        // skipped without touching lastRecoveryAt; at 18,000 ms it goes ahead.
        val elapsed = currentTimeMillis - lastRecovery.get()
        val reason = payload as String
        // Recoveries closer than 8 seconds to the previous one are skipped.
        if (elapsed < 8000L) {
          AppLogger.instance.debug("Network recover skip debounce ($reason)")
        } else {
          // The timestamp is stored before the launch, so another run within 8 seconds is skipped
          // even if the coroutine has not started yet.
          lastRecovery.set(currentTimeMillis)
          monitor.scope.launch(block = StateUpdateCoroutine(monitor, reason, null))
        }
      }
      21 -> {
        val activity = target as BackAwareActivity
        val dispatcher = payload as BackDispatcher
        activity.addObserverForBackInvoker(dispatcher)
      }
      22 -> {
        @Suppress("UNCHECKED_CAST")
        ((payload as ObservableState<*>).value as (String) -> Unit).invoke(target as String)
      }
      23 -> {
        val s = target as JobInfoSchedulerService
        // false tells the job scheduler that this job needs no reschedule.
        s.jobFinished(payload as JobParameters, false)
      }
      24 -> {
        // The cast only checks target's type; the value is not used otherwise.
        target as ProfileInstallerInitializer
        val handler: Handler = ThreadHelper.mainHandler(Looper.getMainLooper())
        // maxOf(1000, 1) is 1000, so nextInt is 0 to 999 and the post delay falls between 5000 and
        // 5999 ms.
        val nextInt = Random().nextInt(maxOf(1000, 1))
        val context = payload as Context
        handler.postDelayed(
          RequestQueue(context, 0),
          (nextInt + 5000).toLong(),
        )
      }
      25 -> {
        val command = target as Runnable
        val descriptor = payload as Descriptor
        try {
          // Executing the command
          command.run()
        } finally {
          // scheduleNext runs even when command throws, and the exception still propagates after
          // it.
          descriptor.scheduleNext()
        }
      }
      26 -> {
        val holder = target as Remover
        val timeoutDuration = holder.timeoutDuration()
        @Suppress("UNCHECKED_CAST")
        FutureChains.propagate(
          true,
          FutureAdapter.getFuture(TimeoutTask(holder, timeoutDuration)),
          payload as androidx.concurrent.futures.k_2<Any?>,
          DirectExecutors.get(),
        )
      }
      27 -> {
        val registry = (target as Remover).callbackRegistry
        @Suppress("UNCHECKED_CAST")
        val callbacks = registry.callbackSet as HashSet<Any?>
        val fn = payload as RegisteredCallback
        // The callback is removed from both the set and the observer map; in each, removing an
        // absent key does nothing.
        callbacks.remove(fn)
        @Suppress("UNCHECKED_CAST")
        (registry.observers as ArrayMap<Any?, Any?>).remove(fn)
      }
      28 -> {
        val cbs = target as LoaderViewBinding
        // Listeners that return true are gathered and removed after the loop, because removing
        // them from the HashSet while iterating would throw ConcurrentModificationException.
        val capBiDtos: HashSet<HashKey> = HashSet()
        @Suppress("UNCHECKED_CAST")
        val veBiWraps = cbs.listeners as HashSet<HashKey>
        for (veBiWrapPrtBiDto in veBiWraps) {
          val b = veBiWrapPrtBiDto.onCaptureResult(payload as TotalCaptureResult)
          if (b) {
            capBiDtos.add(veBiWrapPrtBiDto)
          }
        }
        if (!capBiDtos.isEmpty()) {
          veBiWraps.removeAll(capBiDtos)
        }
      }
      else -> {
        (target as Surface).release()
        (payload as SurfaceTexture).release()
      }
    }
  }
}
