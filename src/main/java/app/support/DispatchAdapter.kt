/*
 * Implements several callback interfaces on one object, and the `kind` and `target` fields decide
 * which behaviour applies. The constructors set `kind` and store the matching target: a scatter
 * map, a quirk lookup result, a camera session holder, a device wrapper or a remote request. The
 * map methods treat a `MutableScatterMap` target as a multimap, where each key holds either one
 * value or a `MutableScatterSet` of values. The remaining overrides cast `target` to the type
 * their kind expects. They drive a fingerprint dialog's icon and text, send remote or telemetry
 * requests through parcels, clean up failed camera sessions and log profile-installer results.
 */
package app.support

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Parcel
import android.util.Log
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.fragment.app.CaptureSessionHolder
import androidx.lifecycle.Observer
import androidx.profileinstaller.ProfileInstallReceiver
import binder.Parcels
import biometric.DrawableAnimator
import biometric.FingerprintDialog
import callbacks.EventCallback
import camera.CaptureSession
import camera.Helpers
import camera.SynchronizedSession
import collection.MutableScatterMap
import collection.MutableScatterSet
import collection.ScatterMapDefaults
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.TelemetryData
import compat.CameraDeviceImpl
import core.DeferrableSurface
import core.Quirks
import crypto.EngineSource
import crypto.EngineWrapper
import devices.CameraDeviceWrapper
import futures.FutureCallback
import java.io.Serializable
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CancellationException
import javax.crypto.NoSuchPaddingException
import logging.Logger
import profile.DiagnosticsListener
import quirks.DeviceQuirks
import remote.RemoteApi
import remote.RemoteClient
import remote.RemoteRequest
import remote.RemoteService
import remote.ResultCallback
import tasks.TaskCompletionSource
import telemetry.TelemetryApi
import telemetry.TelemetryClient
import telemetry.TelemetryService

class DispatchAdapter :
  EventCallback,
  DiagnosticsListener,
  EngineSource,
  Observer<Any?>,
  FutureCallback<Any?>,
  RemoteCall<Any, Any> {
  /**
   * Adds `object` under key `obj`: a missing key stores the value directly, a key holding a set
   * gets the value added, and a differing single value is promoted to a set of both. An equal
   * single value is left as is.
   */
  fun addEntry(obj: Any?, `object`: Any?) {
    val parallelSet = target as MutableScatterMap
    // A negative result means the key is absent; its bitwise inverse is the slot to fill, for
    // example -6 becomes slot 5.
    val size = parallelSet.findInsertIndex(obj)
    val shifted = size < 0
    var singleEntryValue = if (shifted) null else parallelSet.values[size]
    var objectToInsert = `object`
    if (singleEntryValue != null) {
      if (singleEntryValue is MutableScatterSet) {
        val existingValue = singleEntryValue as MutableScatterSet
        existingValue.add(objectToInsert)
        objectToInsert = singleEntryValue
      } else if (singleEntryValue != objectToInsert) {
        val multiValue = MutableScatterSet()
        multiValue.add(singleEntryValue)
        multiValue.add(objectToInsert)
        objectToInsert = multiValue
      } else {
        objectToInsert = singleEntryValue
      }
    }
    if (shifted) {
      val index = size.inv()
      parallelSet.keys[index] = obj
      parallelSet.values[index] = objectToInsert
    } else {
      parallelSet.values[size] = objectToInsert
    }
  }

  /**
   * Returns false when the key is absent or the value is not stored under it; a set that becomes
   * empty takes its key out with it.
   */
  fun removeEntry(obj: Any?, `object`: Any?): Boolean {
    val parallelSet = target as MutableScatterMap
    val objectToRemove = parallelSet.get(obj) ?: return false
    if (objectToRemove is MutableScatterSet) {
      val multiValue = objectToRemove
      val removed = multiValue.remove(`object`)
      if (removed && multiValue.isEmpty()) {
        parallelSet.remove(obj)
      }
      return removed
    } else {
      var result = false
      // A single stored value is compared with `==`, and the whole key is removed only on a match.
      if (objectToRemove == `object`) {
        parallelSet.remove(obj)
        result = true
      }
      return result
    }
  }

  /** Walks every occupied slot, drops [obj] from it and removes entries that become empty. */
  fun removeScope(obj: Any?) {
    val parallelSet = target as MutableScatterMap
    val metadata = parallelSet.metadata
    // Metadata is read in eight-slot groups, and `lastIndex` is the final group visited.
    val lastIndex = metadata.size - 2
    if (lastIndex >= 0) {
      var groupIndex = 0
      while (true) {
        var slot = metadata[groupIndex]
        val inverted = slot.inv()
        val shiftedInverse = inverted shl 7
        // When the masked group equals the constant, the group is skipped without visiting any of
        // its slots.
        val fullMask = slot and shiftedInverse and -9187201950435737472L
        if (fullMask == -9187201950435737472L) {
          if (groupIndex == lastIndex) {
            break
          }
          groupIndex += 1
        } else {
          // Gives 8 slots for every group before the last one and 7 for the last; at `groupIndex
          // == lastIndex` the difference is 0, its inverse shifted right gives 1, and 8 - 1 = 7.
          val count = 8 - ((groupIndex - lastIndex).inv() ushr 31)
          var index2 = 0
          while (index2 < count) {
            val lowByte = slot and 255L
            // Only slots whose metadata byte is below 128 are read as holding an entry.
            if (lowByte < 128L) {
              val slotIndex = (groupIndex shl 3) + index2
              val key = parallelSet.keys[slotIndex]
              val storedObject = parallelSet.values[slotIndex]
              val res: Boolean
              if (storedObject is MutableScatterSet) {
                val multiValue = storedObject
                multiValue.remove(obj)
                res = multiValue.isEmpty()
              } else {
                // A single value is removed only when it is this exact instance, by identity
                // rather than equality.
                res = storedObject === obj
              }
              if (res) {
                parallelSet.removeValueAt(slotIndex)
              }
            }
            index2++
            slot = slot shr 8
          }
          // A group with fewer than eight slots is the last one, so the walk stops there.
          if (count != 8) {
            break
          }
          if (groupIndex == lastIndex) {
            break
          }
          groupIndex += 1
        }
      }
    }
  }

  override fun onChanged(value: Any?) {
    val state = value as Int
    val fragment = target as FingerprintDialog
    val handler = fragment.handler
    val resetRunnable = fragment.resetDialogRunnable
    // Removes any pending reset before the dialog updates, then posts it again at the end, so the
    // reset runs 2000 ms after the latest state change.
    handler.removeCallbacks(resetRunnable)
    val fingerprintIcon = fragment.fingerprintIcon
    if (fingerprintIcon != null) {
      val previousState = fragment.viewModel.fingerprintDialogPreviousState
      val context = fragment.getContext()
      val drawable =
        if (context == null) {
          Log.w("FingerprintFragment", "Unable to get asset. Context is null.")
          null
        } else {
          // The icon depends on the previous-to-current transition; pairs not listed here give no
          // drawable, which leaves both the icon and the stored previous state unchanged.
          if (previousState == 0 && state == 1) {
            context.getDrawable(2131230827)
          } else if (previousState == 1 && state == 2) {
            context.getDrawable(2131230826)
          } else if (previousState == 2 && state == 1) {
            context.getDrawable(2131230827)
          } else if (previousState == 1 && state == 3) {
            context.getDrawable(2131230827)
          } else {
            null
          }
        }
      if (drawable != null) {
        fingerprintIcon.setImageDrawable(drawable)
        // Only the 1→2 and 2→1 transitions animate; the 0→1 check never excludes either of them.
        if ((previousState != 0 || state != 1) &&
          (previousState == 1 && state == 2 || previousState == 2 && state == 1)
        ) {
          DrawableAnimator.start(drawable)
        }
        // The previous state is recorded only after an icon was applied.
        fragment.viewModel.fingerprintDialogPreviousState = state
      }
    }
    val textView = fragment.helpMessageView
    if (textView != null) {
      textView.setTextColor(
        if (state == 2) {
          fragment.errorTextColor
        } else {
          fragment.normalTextColor
        },
      )
    }
    fragment.handler.postDelayed(resetRunnable, 2000.toLong())
  }

  override fun accept(
    client: Any,
    source: Any,
  ) {
    val request = target
    when (kind) {
      // Sends the telemetry data one-way (flag 1) with transaction code 1 and recycles the parcel
      // even if the call throws.
      9 -> {
        val telemetryClient = client as TelemetryClient
        val completion = source as TaskCompletionSource<Any?>
        TelemetryApi.api
        val service = telemetryClient.getService() as TelemetryService
        Parcel.obtain().apply {
          writeInterfaceToken(service.descriptor)
          Parcels.writeParcelable(this, request as TelemetryData)
          try {
            service.remote.transact(1, this, null, 1)
          } finally {
            this.recycle()
          }
        }
        // The task completes right after the send, without waiting for any reply.
        completion.setResult(null)
      }

      else -> {
        val remoteClient = client as RemoteClient
        val completion = source as TaskCompletionSource<Any?>
        // The callback is written into the parcel so the remote side can complete `completion`;
        // this branch does not complete it itself.
        val callback = ResultCallback(1, completion)
        val service = remoteClient.getService() as RemoteService
        val remoteRequest = request as RemoteRequest
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.descriptor)
        Parcels.writeStrongInterface(parcel, callback)
        Parcels.writeParcelable(parcel, remoteRequest)
        parcel.writeStrongBinder(null)
        service.send(2, parcel)
      }
    }
  }

  constructor(target: Any?, kind: Int) {
    this.kind = kind
    this.target = target
  }

  /**
   * Fixes `kind` to 13 and stores only the request.
   */
  constructor(api: RemoteApi, request: RemoteRequest) {
    kind = 13
    target = request
  }

  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      // Stores the small-display quirk looked up from device quirks, which may be null.
      14 -> target = DeviceQuirks.all.get(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
      else -> {
        ScatterMapDefaults.emptyGroup
        // Every other kind gets an empty map for the multimap methods above.
        target = MutableScatterMap()
      }
    }
  }

  constructor(quirks: Quirks) {
    kind = 15
    // Stores the session-close quirk from the given quirks, possibly null.
    target = quirks.get(CaptureSessionOnClosedNotCalledQuirk::class.java) as CaptureSessionOnClosedNotCalledQuirk?
  }

  constructor(session: CameraCaptureSession) {
    kind = 10
    // Wraps the capture session in a holder that becomes the target.
    val holder = CaptureSessionHolder()
    holder.session = session
    target = holder
  }

  constructor(device: CameraDevice) {
    kind = 11
    // Wraps the camera device in a device implementation stored as the target.
    val wrapper: CameraDeviceWrapper = CameraDeviceImpl()
    wrapper.device = device
    target = wrapper
  }

  /**
   * Both branches only cast the result and ignore it.
   */
  override fun onSuccess(result: Any?) {
    when (kind) {
      6 -> {
        result as Void?
      }

      else -> {
        result as Void?
      }
    }
  }

  override fun onDiagnostic() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  override fun onFailure(throwable: Throwable) {
    when (kind) {
      6 -> {
        val session = target as CaptureSession
        // The state check and the close run under the session lock.
        synchronized(session.sessionLock) {
          session.opener.stop()
          val stateOrdinal = Helpers.ordinalOf(session.state)
          // Only state ordinals 3, 5 and 6 react; a cancellation is neither logged nor closed.
          if (stateOrdinal == 3 || stateOrdinal == 5 || stateOrdinal == 6) {
            val title = "CaptureSession"
            if (throwable !is CancellationException) {
              Logger.warn(
                title,
                "Opening session with fail " + Helpers.nameOf(session.state),
                throwable,
              )
              session.finishClose()
            }
          }
        }
      }

      else -> {
        // Releases the failed session's held surfaces under its lock, by decrementing each one's
        // use count and clearing the list, and then runs its end hook.
        val failedSession = target as SynchronizedSession
        synchronized(failedSession.lock) {
          val heldSurfaces = failedSession.heldSurfaces
          if (heldSurfaces != null) {
            for (surface in heldSurfaces as List<DeferrableSurface>) {
              surface.decrementUseCount()
            }
            failedSession.heldSurfaces = null
          }
        }
        failedSession.sessionEndHook.onSessionEnd()
        val repository = failedSession.repository
        // Sessions listed before the failed one in the snapshot get the same release and end hook;
        // the walk stops when it reaches the failed session.
        val iterator = (repository.creatingSessionsSnapshot() as ArrayList<SynchronizedSession>).iterator()
        while (iterator.hasNext()) {
          val otherSession = iterator.next()
          if (otherSession === failedSession) {
            break
          } else {
            synchronized(otherSession.lock) {
              val heldSurfaces = otherSession.heldSurfaces
              if (heldSurfaces != null) {
                for (surface in heldSurfaces as List<DeferrableSurface>) {
                  surface.decrementUseCount()
                }
                otherSession.heldSurfaces = null
              }
            }
            otherSession.sessionEndHook.onSessionEnd()
          }
        }
        // Takes the failed session out of the set of sessions being created, under the repository
        // lock.
        synchronized(repository.lock) {
          (repository.creatingSessions as LinkedHashSet<SynchronizedSession>).remove(failedSession)
        }
      }
    }
  }

  @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
  override fun create(destination: String): Any? {
    val engine = target as EngineWrapper
    // Forwards `destination` as the instance name with a null second argument; the declared
    // exceptions come from this call.
    return engine.getInstance(destination, null)
  }

  override fun onResult(
    code: Int,
    data: Serializable?,
  ) {
    val s = when (code) {
      1 -> "RESULT_INSTALL_SUCCESS"
      10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
      11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
      2 -> "RESULT_ALREADY_INSTALLED"
      3 -> "RESULT_UNSUPPORTED_ART_VERSION"
      4 -> "RESULT_NOT_WRITABLE"
      5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
      6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
      7 -> "RESULT_IO_EXCEPTION"
      8 -> "RESULT_PARSE_EXCEPTION"
      else -> ""
    }
    // Codes 6, 7 and 8 are logged as errors with `data` cast to the throwable; for example, code 7
    // logs "RESULT_IO_EXCEPTION" through `Log.e`. Other codes log at debug level, and unknown
    // codes log an empty message.
    if (code != 6 && code != 7 && code != 8) {
      Log.d("ProfileInstaller", s)
    } else {
      val str = "ProfileInstaller"
      Log.e(str, s, data as Throwable?)
    }
    (target as ProfileInstallReceiver).setResultCode(code)
  }

  @JvmField
  val kind: Int

  @JvmField
  val target: Any?
}
