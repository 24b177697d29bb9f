/*
 * Wraps one object in `value` and tags it with an integer `kind`, so a single class can act as a
 * callback, builder, animation spec, barcode view or drawing helper. Each constructor picks the
 * kind and builds or stores the wrapped object. Each interface method casts `value` to the type
 * its role needs, so calling a method on an instance built for another role throws
 * ClassCastException. The methods that serve several roles (accept, onSuccess, onFailure) branch
 * on `kind` to choose the cast and the action. Only `value` is mutable, and only the constructors
 * and view() assign it.
 */
package app.bundle

import activityresult.ActivityResultHandler
import anim.SpringAnimation
import animation.ValueVector
import animation.VectorSpec
import arch.Mapper
import android.content.ClipData
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.TextView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.impl.WorkDatabase
import barcode.FrameProcessor
import camera.MutableConfig
import cameraconfig.TargetOptions
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest
import com.google.android.gms.nearby.uwb.UwbAddress
import common.SharedAdapter
import concurrent.ObservableFuture
import content.CompatHolder
import content.ContentBuilder
import content.ContentPayload
import contentcompat.ContentInfoHelper
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import effects.ReleaseTask
import emoji.TextHelper
import futures.AsyncTransform
import futures.FutureUtils
import futures.ResultCallback
import geometry.OffsetOps
import geometry.SizeOps
import identity.AccountLinkingClient
import identity.AccountLinkingService
import identity.IdentityCallbacks
import identity.ParcelHelper
import identity.SignInClient
import identity.SignInService
import imageload.ImageCallback
import imageload.ImageRequest
import imageload.ImageResult
import layout.PositionMapper
import mlconfig.EventFactory
import mlevents.LogEvent
import mlruntime.RuntimeInfo
import nearby.AddressHolder
import nearby.AddressRequestParams
import nearby.ParcelWriter
import nearby.SessionCallback
import nearby.SessionParams
import nearby.UwbClient
import nearby.UwbClientApi
import nearby.UwbResultCallback
import nearby.UwbService
import pipeline.LogEventBuilder
import pointer.PointerChange
import pointer.PointerSample
import pointer.PointerSnapshot
import search.BinarySearch
import shared.BarcodeData
import shared.BarcodeSource
import shared.BitmapUtils
import shared.ClientType
import shared.LogDetails
import shared.Requirements
import shared.ScannerOptions
import shared.Sizes
import sparse.LongKeyedArray
import sparse.SparseMarkers
import support.BundleAdapter
import support.DrawContext
import support.LegacyAdapter
import support.VectorAnimator
import tasks.TaskListener
import tasks.TaskSource
import viewcomponents.ViewComponentImpl
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeoutException

class ActionAdapter : ResultCallback, BarcodeSource, EventFactory, AsyncTransform, com.google.android.gms.common.api.internal.u_2, ViewComponentBuilder, ContentBuilder, ImageCallback, VectorSpec, TaskListener, ActivityResultHandler {
    /**
     * kind selects the branch taken in accept, onSuccess and onFailure. value is the wrapped
     * object that every method casts; view() replaces it when the instance is used as a component
     * builder.
     */
    val kind: Int; var value: Any?;
    /**
     * The api argument is not stored; only value and kind are kept.
     */
    constructor(api: com.google.android.gms.common.api.m_2, value: Any?, kind: Int) { this.kind = kind; this.value = value }
    override fun buildComponent(): ViewComponent {
        // view() must have stored a View in value first, because the cast throws if value is null
        // or is not a View. The returned ViewComponentImpl is created without that view.
        Requirements.checkSet(value as android.view.View, android.view.View::class.java)
        return ViewComponentImpl()
    }
    constructor(value: Any?, kind: Int) { this.kind = kind; this.value = value }
    constructor(database: WorkDatabase) { kind = 12
        value = database }
    constructor(view: View) { kind = 16
        // On API 30 and above, the view goes into a CompatHolder whose target is then also set to
        // the view. Below API 30 it goes into a LegacyAdapter.
        if (Build.VERSION.SDK_INT >= 30) { value = CompatHolder(view, 14)
            (value as CompatHolder).target = view }
        else { value = LegacyAdapter(view, 14) } }
    override fun build(): ContentPayload {
        // Used with the kind 15 constructor, where value is a ContentInfo.Builder. setFlags,
        // applyExtras and setImageUri change the same builder, so they must run before this call
        // for their changes to appear in the payload.
        return ContentPayload(SharedAdapter((value as ContentInfo.Builder).build())) }
    constructor(view: TextView) { kind = 27
        value = TextHelper(view) }
    constructor(kind: Int) { this.kind = kind
        // Kind 4 gets an async Handler on the main looper, kind 11 leaves value null, and kind 24
        // gets an empty LongKeyedArray that buildItems later uses as per-pointer state. Every
        // other kind builds a camera target config.
        when (kind) { 4 -> value = Handler.createAsync(Looper.getMainLooper())
            11 -> value = null
            24 -> value = LongKeyedArray(null)
            else -> { val source = MutableConfig.create(); value = source; val classKey = TargetOptions.TARGET_CLASS
                // retrieveOption throws IllegalArgumentException when the option is absent, and
                // that case is treated as not set.
                var name: Any? = null; var targetClass: Any? = null; try { targetClass = source.retrieveOption(classKey) } catch (e: IllegalArgumentException) {}
                val configuredClass = targetClass as Class<*>?
                if (configuredClass != null && configuredClass != CameraRuntime::class.java) { throw IllegalArgumentException("Invalid target class configuration for $this: $configuredClass") }
                val targetClassKey = TargetOptions.TARGET_CLASS; val config = value as MutableConfig; config.insertOption(targetClassKey, CameraRuntime::class.java)
                val nameKey = TargetOptions.TARGET_NAME; try { name = config.retrieveOption(nameKey) } catch (e: IllegalArgumentException) {}
                // A name is generated only when none is present. It joins the canonical name of
                // CameraRuntime, a dash and a random UUID, so every instance gets a distinct name.
                if (name == null) { val targetName = "" + CameraRuntime::class.java.canonicalName + "-" + UUID.randomUUID()
                    config.insertOption(TargetOptions.TARGET_NAME, targetName) } } } }
    constructor(data: ClipData, source: Int) { kind = 15
        value = ContentInfoHelper.newBuilder(data, source) }
    constructor(dampingRatio: Float, stiffness: Float, threshold: ValueVector?) { kind = 23
        val spec: Any
        // With a threshold, the spec is a SpringAnimation that uses it. Without one, a
        // SharedAdapter holding only the damping ratio and stiffness is used. Either spec is
        // wrapped in the VectorAnimator that computeDuration, interpolate, lerp and blend delegate
        // to.
        if (threshold != null) { spec = SpringAnimation(dampingRatio, stiffness, threshold as ValueVector) } else { spec = SharedAdapter(dampingRatio, stiffness) }
        value = VectorAnimator(spec, 11)
    }
    private fun logError(e: Throwable) {}
    /**
     * Requires value to be a DrawContext, and shifts its current transform by (dx, dy).
     */
    fun translate(dx: Float, dy: Float) {
        (value as DrawContext).transform().translate(dx, dy)
    }
    override fun createConfig(): LogEvent { val builder = LogEventBuilder()
        // The client type is thick when the runtime reports itself bundled and thin otherwise. The
        // nullable ScannerOptions in value is placed in a SharedAdapter holder inside LogDetails.
        builder.clientType = if (RuntimeInfo.isBundled()) ClientType.TYPE_THICK else ClientType.TYPE_THIN
        val holder = SharedAdapter(15, false); holder.value = value as ScannerOptions?
        builder.details = LogDetails(holder)
        return LogEvent(builder, 0)
    }
    /**
     * Sends one request through the client's service, with source as the TaskSource to complete.
     * Kinds 9 and 10 send identity requests with a callback binder, kind 19 asks for a UWB
     * address, and any other kind registers the SessionCallback held in value.
     */
    override fun accept(client: Any?, source: Any?) { when(kind) {
            9 -> { val gmsClient = client as AccountLinkingClient; val completion = source as TaskSource; val callbacks = IdentityCallbacks(0, completion)
                val service = gmsClient.getService() as AccountLinkingService
                val request = value as SaveAccountLinkingTokenRequest
                com.google.android.gms.common.internal.s_2.i(request)
                val parcel = service.obtainRequest()
                val flag = ParcelHelper.initFlag
                // The parcel carries the callback binder, then the request, and is sent with code
                // 1. The IdentityCallbacks object is built around the TaskSource; its first
                // argument is 0 here and 2 in the sign-in branch.
                parcel.writeStrongBinder(callbacks.asBinder()); ParcelHelper.writeParcelable(parcel, request); service.send(1, parcel)
            }
            10 -> { val gmsClient = client as SignInClient; val completion = source as TaskSource; val callbacks = IdentityCallbacks(2, completion)
                val service = gmsClient.getService() as SignInService
                val request = value as BeginSignInRequest
                com.google.android.gms.common.internal.s_2.i(request)
                val parcel = service.obtainRequest()
                val flag = ParcelHelper.initFlag
                parcel.writeStrongBinder(callbacks.asBinder()); ParcelHelper.writeParcelable(parcel, request); service.send(1, parcel)
            }
            19 -> { val uwbClient = client as UwbClient; val completion = source as TaskSource
                val service = uwbClient.getService() as UwbService
                val params = AddressRequestParams(); val holder = AddressHolder()
                // Here value must be a UwbAddress. Its address bytes go into the request, and the
                // answer is routed through a UwbResultCallback that wraps the TaskSource.
                holder.bytes = (this@ActionAdapter.value as UwbAddress).getAddress()
                params.address = holder
                params.callback = UwbResultCallback(completion)
                val parcel = service.obtainRequest()
                ParcelWriter.writeParcelable(parcel, params)
                service.send(1008, parcel)
            }
            else -> { val uwbClient = client as UwbClient; val completion = source as TaskSource; val api = UwbClientApi.clientApi
                val service = uwbClient.getService() as UwbService
                val params = SessionParams(); params.listener = value as SessionCallback
                val parcel = service.obtainRequest()
                ParcelWriter.writeParcelable(parcel, params)
                service.send(1017, parcel)
                // Unlike the other branches, this one completes the task with null right after
                // sending, without waiting for any reply from the service.
                completion.complete(null)
            }
        } }
    override fun apply(input: Any?): ObservableFuture {
        // Runs the Mapper in value on the calling thread and wraps its result in an
        // already-completed future.
        return FutureUtils.immediate((value as Mapper).apply(input)) }
    override fun isActive(): Boolean {
        return false
    }
    override fun computeDuration(initialValue: ValueVector, targetValue: ValueVector, initialVelocity: ValueVector): Long {
        // Delegates to the VectorAnimator built by the spring constructor; the same holds for
        // interpolate, lerp and blend.
        return (value as VectorAnimator).computeDuration(initialValue as ValueVector, targetValue as ValueVector, initialVelocity as ValueVector) }
    /**
     * Kind 1 ignores success, and kind 2 runs the ReleaseTask. Kind 3 completes the Completer with
     * a new ArrayList holding the result list's items. Any other kind expects value to be another
     * ActionAdapter whose value is a TaskSource, and finishes that task with no result.
     */
    override fun onSuccess(result: Any?) { when(kind) {
            1 -> { return }
            2 -> { (value as ReleaseTask).run(); return }
            3 -> { val list = result as List<*>; val copy = ArrayList(list); (value as CallbackToFutureAdapter.Completer<Any?>).set(copy) }
           else -> { ((value as ActionAdapter).value as TaskSource).task.finishEmpty() }
        } }
    override fun getVersion(): Int {
        return (value as BarcodeData).format }
    override fun getResultHandler(request: ImageRequest): ImageResult? { return null }
    override fun applyExtras(bundle: Bundle) { ContentInfoHelper.setExtras(value as ContentInfo.Builder, bundle) }
    override fun interpolate(playTime: Long, initialValue: ValueVector, targetValue: ValueVector, initialVelocity: ValueVector): ValueVector {
        return (value as VectorAnimator).interpolate(playTime as Long, initialValue as ValueVector, targetValue as ValueVector, initialVelocity as ValueVector) }
    /**
     * Kind 1 closes the session and kind 2 ignores the error. Other kinds still complete the
     * Completer: a TimeoutException fails it, while any other error resolves it with an empty
     * list, so waiting callers see a failure only on a timeout.
     */
    override fun onFailure(error: Throwable) {
        when(kind) {
            1 -> { (value as CloseableSession).close() }
            2 -> return
            else -> { val timedOut = error is TimeoutException
                val completer = value as CallbackToFutureAdapter.Completer<Any?>
                if (timedOut) { completer.setException(error) }
                else { completer.set(Collections.emptyList<Any>()) }
            }
        } }
    // Smallest rectangle holding all corner points
    override fun computeBounds(): Rect? {
        // The extremes start inverted so that the first point sets all four edges. For example,
        // corners (2,5), (8,1) and (4,9) give Rect(2, 1, 8, 9). A null corner array returns null.
        // An empty array leaves the starting values, giving left and top Int.MAX_VALUE and right
        // and bottom Int.MIN_VALUE.
        val data = value as BarcodeData; if (data.cornerPoints != null) { var right = Int.MIN_VALUE
            var left = Int.MAX_VALUE; var top = Int.MAX_VALUE; var bottom = Int.MIN_VALUE
            for (point in data.cornerPoints) { left = Math.min(left, point.x)
                right = Math.max(right, point.x); top = Math.min(top, point.y); bottom = Math.max(bottom, point.y) }
            return Rect(left, top, right, bottom) }; return null }
    /**
     * getLabel, getSize and getPoints read rawValue, valueType and cornerPoints straight from the
     * BarcodeData in value.
     */
    override fun getLabel(): String? {
        return (value as BarcodeData).rawValue }
    override fun getSize(): Int {
        return (value as BarcodeData).valueType }
    override fun getPoints(): Array<Point>? {
        return (value as BarcodeData).cornerPoints }
    override fun onPermissionsResult(result: Any?) {
        // The result maps each permission name to a granted flag. Keys and values are read in the
        // map's own iteration order, so the names array and the grant array line up index by
        // index.
        val map = result as Map<*, *>; val permissions = Array<String>(map.size){""}
        for ((index, key) in map.keys.withIndex()) { permissions[index] = key as String }
        val list = ArrayList(map.values); val grantResults = IntArray(list.size)
        // true becomes PERMISSION_GRANTED and false becomes PERMISSION_DENIED. For example,
        // {CAMERA=true, MIC=false} gives [GRANTED, DENIED].
        for (i in 0 until list.size) { grantResults[i] = if(list[i] as Boolean) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        val fragmentManager = value as androidx.fragment.app.H_2
        // If nothing comes back, only a warning is logged. If the returned record's id cannot be
        // found, a warning names that unknown fragment id.
        val launched = fragmentManager.C.pollFirst() as androidx.fragment.app.D_2?
        if (launched == null) { Log.w("FragmentManager", "No permissions were requested for $this") }
        else { val who = launched.K
            if (fragmentManager.c.j(who as String) == null) { Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who") } } }
    override fun lerp(playTime: Long, initialValue: ValueVector, targetValue: ValueVector, initialVelocity: ValueVector): ValueVector {
        return (value as VectorAnimator).lerp(playTime as Long, initialValue as ValueVector, targetValue as ValueVector, initialVelocity as ValueVector) }
    override fun blend(initialValue: ValueVector, targetValue: ValueVector, initialVelocity: ValueVector): ValueVector {
        return (value as VectorAnimator).blend(initialValue as ValueVector, targetValue as ValueVector, initialVelocity as ValueVector) }
    override fun onStateChanged(state: Int) {}
    override fun setImageUri(uri: Uri) { ContentInfoHelper.setLinkUri(value as ContentInfo.Builder, uri as Uri) }
    override fun onBitmapLoaded(request: ImageRequest, bitmap: Bitmap, map: Map<*, *>) {
        val size = BitmapUtils.sizeOf(bitmap as Bitmap)
        (value as FrameProcessor).onFrame(request as ImageRequest, bitmap as Bitmap, map as Map<*,*>?, size) }
    override fun setFlags(flags: Int) { ContentInfoHelper.setFlags(value as ContentInfo.Builder, flags) }
    /**
     * Stores the view that buildComponent requires, and returns this so the two calls can be
     * chained.
     */
    override fun view(view: android.view.View): ViewComponentBuilder { value = view as android.view.View; return this }
    fun resizeBy(left: Float, top: Float, right: Float, bottom: Float) {
        val context = value as DrawContext; val transform = context.transform()
        // The area shrinks by the opposite insets summed. For example, a 100x50 area with insets
        // left 10, top 5, right 20, bottom 5 becomes 70x40, and the origin then moves by (10, 5).
        val size = Sizes.pack(SizeOps.width(context.size()) - (right + left), SizeOps.height(context.size()) - (bottom + top))
        // The check is written as !(x >= 0), so a NaN width or height is rejected along with
        // negative ones. The exception is thrown before the context is resized or translated.
        if (!(SizeOps.width(size) >= 0.0f) || !(SizeOps.height(size) >= 0.0f)) { throw IllegalArgumentException("Width and height must be greater than or equal to zero") }
        context.resize(size); transform.translate(left, top)
    }
    // Pairs every sample with the state last seen for its pointer id and records the new state
    fun buildItems(events: BundleAdapter, mapper: PositionMapper): PointerBatch {
        val list = events.primary as java.util.ArrayList<*>
        val size = list.size; val changes = LongKeyedArray(size); val count = list.size
        for (i in 0 until count) { val sample = list[i] as PointerSample; val id = sample.id
            // value must be the LongKeyedArray from the kind 24 constructor. A binary search over
            // its sorted keys finds the pointer's last stored state, and a slot marked as deleted
            // counts as absent.
            val previous = value as LongKeyedArray; val index = BinarySearch.indexOf(previous.keys, previous.size, id); var found: Any? = null
            if (index >= 0) { found = previous.values[index]; if (found === SparseMarkers.deleted) found = null }
            val snapshot = found as PointerSnapshot?; val previousUptime: Long; val previousPosition: Long; val previousDown: Boolean
            // For a pointer seen for the first time, the current uptime and position are reported
            // as the previous ones, and previous down is false. For a known pointer, the stored
            // screen position is mapped back to local coordinates through mapper.
            if (snapshot == null) { previousUptime = sample.uptime; previousPosition = sample.position; previousDown = false }
            else { previousPosition = mapper.toLocal(snapshot.screenPosition); previousUptime = snapshot.uptime; previousDown = snapshot.down }
            val history = sample.history; val scrollDelta = sample.scrollDelta; val originalPosition = sample.originalPosition
            val changeId = sample.id; val key = changeId
            changes.put(key, PointerChange(changeId, sample.uptime, sample.position, sample.down, sample.pressure, previousUptime, previousPosition, previousDown, sample.type, history, scrollDelta, originalPosition))
            val sampleId = sample.id; val down = sample.down
            // Only pointers that are still down are stored. A pointer that lifts is removed, so
            // its next press starts again from the first-seen case.
            if (down) { val uptime = sample.uptime; val screenPosition = sample.screenPosition; previous.put(sampleId, (PointerSnapshot(uptime, screenPosition, down) as Any)) }
            else { previous.remove(sampleId) } }
        return PointerBatch(changes as LongKeyedArray, events as BundleAdapter) }
    /**
     * Scales by (scaleX, scaleY) about the pivot by translating to the pivot, scaling, then
     * translating back, and this order is what keeps the pivot fixed. For example, pivot (10,10)
     * with scale 2 keeps (10,10) in place and moves (11,10) to (12,10).
     */
    fun rotateAround(scaleX: Float, scaleY: Float, pivot: Long) {
        val transform = (value as DrawContext).transform()
        transform.translate(OffsetOps.x(pivot), OffsetOps.y(pivot))
        transform.scale(scaleX, scaleY)
        transform.translate(-OffsetOps.x(pivot), -OffsetOps.y(pivot)) }
}
