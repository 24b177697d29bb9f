/*
 * TaskAdapter is one class that plays many unrelated roles. Each constructor fixes `kind` and
 * fills the untyped `primary` and `secondary` slots, and every method casts those slots back to
 * the types its role expects. The roles are observer registration, nearby and UWB task callbacks,
 * camera and generic future callbacks, word-boundary navigation, paired node sets, a
 * work-dependency query, resource string lookup, font result dispatch, view-to-window matrix
 * building and fanning a failure status out to tracked results. A method called on an instance
 * built by a different constructor fails its casts, so callers must pair each method with the
 * matching constructor.
 */
package app.session

import android.content.Context
import android.content.res.Resources
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import android.widget.EditText

import androidx.concurrent.futures.k_2
import androidx.concurrent.futures.n_2
import androidx.lifecycle.E_2
import androidx.work.impl.WorkDatabase_Impl

import app.bundle.ActionRunnable
import app.bundle.OperationCanceledException
import app.bundle.StateError

import app.camera.futures.CallbackRunnable
import app.camera.futures.FutureCallback
import app.camera.impl.Observable
import app.camera.impl.Observer
import app.camera.impl.ObserverWrapper
import app.camera.impl.SessionConfig
import app.camera.impl.SurfaceClosedException
import app.camera.internal.CameraImpl
import app.camera.internal.ErrorRunnable
import app.camera.observers.ObserverCallback

import app.chat.ui.BuilderPreconditions
import app.chat.ui.ListenerKeys
import app.chat.ui.MainExecutors
import app.chat.ui.StateChecks

import app.collections.NodeSetHolder
import app.db.SqlQuery
import app.di.ActivityRetainedComponentImpl
import app.di.SingletonComponentImpl
import app.emoji.EmojiWatcher
import app.emoji.SpanEditableFactory
import app.fonts.FontFailureRunnable
import app.fonts.FontResult
import app.fonts.HandlerExecutor
import app.fonts.request.FontCallback
import app.graphics.MatrixConverter
import app.graphics.MatrixOps
import app.logging.Logger

import app.nearby.connection.BaseProxy
import app.nearby.connection.ConnectionsClient
import app.nearby.connection.ConnectionsService
import app.nearby.connection.ListenerStub
import app.nearby.connection.ParcelWriter
import app.nearby.connection.RegisterListenerParams
import app.nearby.connection.RegistrationTracker
import app.nearby.connection.StatusCallbackStub
import app.nearby.connection.StopRangingParams
import app.nearby.connection.TaskStatusCallback
import app.nearby.connection.UwbClient
import app.nearby.connection.UwbClientImpl
import app.nearby.connection.UwbResultCallback
import app.nearby.connection.UwbService

import app.runnables.ObserverRunnable
import app.tasks.FailureListener
import app.tasks.TaskSource
import app.text.WordIterator
import app.text.segment.WordSegments
import app.ui.node.NodeTreeSet
import app.ui.node.UiNode
import app.ui.pairing.DbUtil
import app.ui.platform.Matrices
import app.ui.platform.PositionCalculator
import app.work.WorkProcessor
import app.work.WorkToken
import app.work.utils.StopWorkTask

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.common.api.internal.o_2
import com.google.android.gms.common.api.internal.u_2
import com.google.android.gms.common.api.j
import com.google.android.gms.common.internal.s_2
import com.google.android.gms.nearby.uwb.RangingSessionCallback

import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder

import java.text.BreakIterator
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

/** Shared callback whose behaviour and the meaning of [primary] and [secondary] depend on [kind]. */
class TaskAdapter : FutureCallback, Observable, ActivityRetainedComponentBuilder, u_2, FailureListener, PositionCalculator, WordSegments {
    /**
     * Set once by each constructor. It chooses the branch taken in accept, onSuccess, onFailure
     * and toString.
     */
    @JvmField
    val kind: Int

    /**
     * Its type depends on the constructor. For example, kind 14 keeps a caller-supplied float
     * matrix here that calculateTransform uses as scratch space.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Its type also depends on the constructor. For example, kind 14 keeps a two-int buffer here
     * that calculateTransform fills from getLocationInWindow.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * The arguments arrive as secondary then primary, the reverse of the three-argument
     * constructor below.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * In the kind 7 role, accept writes `primary` into the registration request as its id, and
     * `secondary` is the holder handed to the listener stub.
     */
    constructor(tracker: RegistrationTracker?, id: String?, listenerHolder: o_2?) {
        this.kind = 7
        this.primary = id
        this.secondary = listenerHolder
    }

    constructor(primary: Any?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    constructor(context: Context?) {
        this.kind = 12
        s_2.i(context)
        val resources = context!!.resources
        this.primary = resources
        // Storing the package name here makes getString resolve identifiers in the package that
        // owns this fixed resource id.
        this.secondary = resources.getResourcePackageName(2131689531)
    }

    /**
     * In the database role, getDependentWorkIds queries `primary`, and `secondary` holds an
     * insertion adapter built on the same database.
     */
    constructor(database: WorkDatabase_Impl) {
        this.kind = 0
        this.primary = database
        this.secondary = DependencyInsertionAdapter(database, 0)
    }

    /**
     * kind 11 builds the two maps that forceFailure reads, kind 13 the two node sets, and kind 17
     * leaves both slots null. Any other kind gets the map that addObserver and removeObserver lock
     * and update.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> {
                // The weak keys let an entry disappear once its key is collected. The synchronized
                // wrapper lets forceFailure lock each map while it copies it.
                this.primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                this.secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
            13 -> {
                // `primary` holds the lookahead set and `secondary` the general set, as addNode
                // and containsNode use them.
                this.primary = NodeSetHolder(12)
                this.secondary = NodeSetHolder(12)
            }
            17 -> {
            }
            else -> {
                this.primary = E_2()
                this.secondary = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * stopWork uses this pairing and submits its stop task to `secondary`.
     */
    constructor(processor: WorkProcessor, workTaskExecutor: WorkTaskExecutor) {
        this.kind = 3
        this.primary = processor
        this.secondary = workTaskExecutor
    }

    /**
     * `secondary` stays unset here until savedStateHandleHolder supplies it, and build checks that
     * it was supplied.
     */
    constructor(component: SingletonComponentImpl?) {
        this.kind = 4
        this.primary = component
    }

    constructor(text: EditText) {
        this.kind = 10
        this.primary = text
        // The watcher is registered on the field before the shared editable factory is installed.
        val watcher = EmojiWatcher(text)
        this.secondary = watcher
        text.addTextChangedListener(watcher)
        // Double-checked locking creates one factory for the whole process; the second null test
        // inside the lock stops two threads from each building one.
        if (SpanEditableFactory.instance == null) {
            synchronized(SpanEditableFactory.LOCK) {
                if (SpanEditableFactory.instance == null) {
                    val factory = SpanEditableFactory()
                    try {
                        // Passing false loads the class without running its static initialisers.
                        // If the lookup fails, watcherClass stays unset but the factory is still
                        // published.
                        SpanEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            SpanEditableFactory::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // the watcher class is optional
                    }
                    SpanEditableFactory.instance = factory
                }
            }
        }
        // Every EditText wrapped this way shares the same factory instance.
        text.setEditableFactory(SpanEditableFactory.instance)
    }

    constructor(matrix: FloatArray) {
        this.kind = 14
        this.primary = matrix
        this.secondary = IntArray(2)
    }

    /**
     * Re-adding an observer deactivates its old wrapper before the new one replaces it. Holding
     * the map lock makes the swap atomic with respect to removeObserver.
     */
    override fun addObserver(executor: Executor?, observer: Observer?) {
        synchronized(this.secondary as HashMap<Any?, Any?>) {
            val previous = (this.secondary as HashMap<Any?, Any?>)[observer] as ObserverWrapper?
            if (previous != null) {
                previous.active.set(false)
            }
            val wrapper = ObserverWrapper(executor, observer as ObserverCallback?)
            (this.secondary as HashMap<Any?, Any?>)[observer] = wrapper
            // The old wrapper, possibly null, and the new wrapper are handed together to one
            // main-thread runnable, so both are handled in a single posted step.
            MainExecutors.mainThread().execute(ObserverRunnable(this, previous, wrapper, 2))
        }
    }

    /**
     * kind 7 registers a listener on the connections service, and every other kind stops UWB
     * ranging. Results reach the caller's task source through the status or result callback placed
     * in each request.
     */
    override fun accept(client: Any?, source: Any?) {
        when (this.kind) {
            7 -> {
                val connectionsClient = client as ConnectionsClient
                val taskSource = source as TaskSource?
                val statusCallback = TaskStatusCallback(taskSource)
                val context = connectionsClient.context
                val options = connectionsClient.options
                val listenerHolder = this.secondary as o_2?
                val listener = ListenerStub(context, listenerHolder, options)
                // The stub is recorded in the client's listener list before the registration
                // request is sent.
                connectionsClient.listeners.add(listener)
                val service: BaseProxy = connectionsClient.service as ConnectionsService
                val params = RegisterListenerParams()
                params.statusCallback = StatusCallbackStub(statusCallback)
                params.id = this.primary as String?
                params.listener = listener
                val parcel = service.obtainData()
                ParcelWriter.write(parcel, params)
                service.transact(2006, parcel)
            }
            else -> {
                // In this branch `primary` must be the UwbClient and `secondary` the
                // RangingSessionCallback it registered.
                val uwbClientImpl = client as UwbClientImpl
                val taskSource = source as TaskSource?
                val uwbClient = this.primary as UwbClient
                val service: BaseProxy = uwbClientImpl.service as UwbService
                val params = StopRangingParams()
                params.callback = UwbResultCallback(taskSource)
                val parcel = service.obtainData()
                ParcelWriter.write(parcel, params)
                // The call is one-way, so the client does not wait for a reply, and the outcome
                // arrives only through the UwbResultCallback.
                service.transactOneway(1006, parcel)
                val name = RangingSessionCallback::class.java.name
                // The event listener is removed under a key built from the callback and the
                // callback class name, and then the client's current session and callback are
                // cleared.
                uwbClient.doUnregisterEventListener(ListenerKeys.create(this.secondary as RangingSessionCallback?, name), 1305)
                uwbClient.currentSession = null
                uwbClient.currentCallback = null
            }
        }
    }

    /**
     * The reset gives the recursive accumulation in calculateTransform an identity starting point.
     */
    override fun calculateMatrix(view: View, matrix: FloatArray) {
        MatrixOps.reset(matrix)
        calculateTransform(view, matrix)
    }

    /**
     * savedStateHandleHolder must be called first, or the requirement check on `secondary` rejects
     * the build.
     */
    override fun build(): ActivityRetainedComponent {
        BuilderPreconditions.checkBuilderRequirement(this.secondary as SavedStateHandleHolder?, SavedStateHandleHolder::class.java)
        return ActivityRetainedComponentImpl(this.primary as SingletonComponentImpl?)
    }

    /**
     * Walks back with preceding() until it lands on a boundary whose character is not whitespace.
     * With "ab  cd", offset 6 gives 4, and offset 4 skips the space boundary at 2 and returns 0.
     */
    override fun previousWordStart(offset: Int): Int {
        var i = offset
        do {
            val wordIterator = this.secondary as WordIterator
            wordIterator.checkOffset(i)
            i = (wordIterator.breakIterator as BreakIterator).preceding(i)
            if (i == -1) {
                return -1
            }
        } while (Character.isWhitespace((this.primary as CharSequence)[i]))
        return i
    }

    override fun onSuccess(result: Any?) {
        when (this.kind) {
            1 -> {
                StateChecks.check((this.primary as k_2).b(null), null)
            }
            18 -> {
                val camera = this.secondary as CameraImpl
                if (camera.cameraCoordinator.operatingMode == 2 && camera.state == 9) {
                    (this.secondary as CameraImpl).setState(10)
                }
            }
            else -> {
                (this.primary as Surface).release()
                (this.secondary as SurfaceTexture).release()
            }
        }
    }

    /**
     * Moves forward with following() until the character just before the boundary is not
     * whitespace. With "ab  cd", offset 0 gives 2, and offset 2 skips 4 and returns 6.
     */
    override fun nextWordEnd(offset: Int): Int {
        var i = offset
        do {
            val wordIterator = this.secondary as WordIterator
            wordIterator.checkOffset(i)
            i = (wordIterator.breakIterator as BreakIterator).following(i)
            if (i == -1) {
                return -1
            }
        } while (Character.isWhitespace((this.primary as CharSequence)[i - 1]))
        return i
    }

    /**
     * Removal deactivates the wrapper under the map lock, so an observer that was never added
     * posts nothing.
     */
    override fun removeObserver(observer: Observer?) {
        synchronized(this.secondary as HashMap<Any?, Any?>) {
            val wrapper = (this.secondary as HashMap<Any?, Any?>).remove(observer) as ObserverWrapper?
            if (wrapper != null) {
                wrapper.active.set(false)
                MainExecutors.mainThread().execute(ActionRunnable(this, 5, wrapper))
            }
        }
    }

    /**
     * Returns the first later boundary that starts with a non-whitespace character. With "ab  cd",
     * offset 0 skips 2 and returns 4, and offset 4 reaches the text end at 6 and returns -1.
     */
    override fun nextWordStart(offset: Int): Int {
        var i = offset
        while (true) {
            val wordIterator = this.secondary as WordIterator
            wordIterator.checkOffset(i)
            i = (wordIterator.breakIterator as BreakIterator).following(i)
            if (i == -1) {
                return -1
            }
            val text = this.primary as CharSequence
            // A boundary at the text length has no character to test, so it counts as not found.
            if (i == text.length) {
                break
            }
            if (!Character.isWhitespace(text[i])) {
                return i
            }
        }
        return -1
    }

    /**
     * Moves back until the character before the boundary is not whitespace. With "ab  cd", offset
     * 6 skips 4 and returns 2.
     */
    override fun previousWordEnd(offset: Int): Int {
        var i = offset
        do {
            val wordIterator = this.secondary as WordIterator
            wordIterator.checkOffset(i)
            i = (wordIterator.breakIterator as BreakIterator).preceding(i)
            // Boundary 0 has no character before it, so it is reported as not found.
            if (i == -1 || i == 0) {
                return -1
            }
        } while (Character.isWhitespace((this.primary as CharSequence)[i - 1]))
        return i
    }

    /**
     * Only kinds 1 and 18 handle failure; every other kind treats any failure as an illegal state.
     */
    override fun onFailure(t: Throwable?) {
        when (this.kind) {
            1 -> {
                if (t is OperationCanceledException) {
                    StateChecks.check((this.secondary as n_2).cancel(false), null)
                } else {
                    StateChecks.check((this.primary as k_2).b(null), null)
                }
            }
            18 -> {
                var sessionConfig: SessionConfig? = null
                // A closed surface is reported only to the error listener of the first attached
                // config containing that surface, and the method then returns without changing
                // camera state.
                if (t is SurfaceClosedException) {
                    val camera = this.secondary as CameraImpl
                    val surface = t.surface
                    for (config in camera.useCaseAttachState.attachedSessionConfigs() as Collection<SessionConfig>) {
                        if (config.surfaces.contains(surface)) {
                            sessionConfig = config
                            break
                        }
                    }
                    if (sessionConfig != null) {
                        val owner = this.secondary as CameraImpl
                        val executor = MainExecutors.mainThread()
                        val errorListener = sessionConfig.errorListener
                        if (errorListener != null) {
                            owner.debugLog("Posting surface closed", Throwable())
                            // The error listener runs later on the main thread, not on the thread
                            // that reported the failure.
                            executor.execute(ErrorRunnable(errorListener, 2, sessionConfig))
                            return
                        }
                    }
                    return
                }
                // A cancellation is only logged, with no state change and no session reset.
                if (t is CancellationException) {
                    (this.secondary as CameraImpl).debugLog("Unable to configure camera cancelled", null)
                } else {
                    // The error state is recorded only while the camera is still in state 9. A
                    // camera that has already moved on keeps its state.
                    if ((this.secondary as CameraImpl).state == 9) {
                        (this.secondary as CameraImpl).updateState(9, StateError(4, t), true)
                    }
                    Logger.error("Camera2CameraImpl", "Unable to configure camera " + this.secondary, t)
                    val camera = this.secondary as CameraImpl
                    // The identity check resets the capture session only if the failed session is
                    // still the current one, so a newer session is not discarded.
                    if (camera.captureSession === this.primary) {
                        camera.resetCaptureSession()
                    }
                }
            }
            else -> throw IllegalStateException("Future should never fail. Did it get completed by GC?", t)
        }
    }

    /**
     * A lookahead node goes into both sets. Any other node goes only into the general set, and
     * only when the lookahead set does not already hold it.
     */
    fun addNode(node: UiNode?, affectsLookahead: Boolean) {
        val nodes = this.secondary as NodeSetHolder
        val lookaheadNodes = this.primary as NodeSetHolder
        if (affectsLookahead) {
            lookaheadNodes.add(node)
            nodes.add(node)
        } else if (!(lookaheadNodes.items as NodeTreeSet).contains(node)) {
            nodes.add(node)
        }
    }

    /**
     * With lookaheadOnly set, only the lookahead set is searched; otherwise a match in either set
     * counts.
     */
    fun containsNode(node: UiNode?, lookaheadOnly: Boolean): Boolean {
        var contains = ((this.primary as NodeSetHolder).items as NodeTreeSet).contains(node)
        if (!lookaheadOnly) {
            contains = contains || ((this.secondary as NodeSetHolder).items as NodeTreeSet).contains(node)
        }
        return contains
    }

    /**
     * Returns the work_spec_id of every dependency row whose prerequisite matches, or an empty
     * list when none match.
     */
    fun getDependentWorkIds(prerequisiteId: String?): ArrayList<String?> {
        val query = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        query.bindString(1, prerequisiteId)
        val database = this.primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        // The database must not be inside a suspending transaction when this synchronous query
        // runs.
        val cursor = DbUtil.query(database, query)
        val list = try {
            val ids = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0))
            }
            ids
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Returns null for an unknown name, because getIdentifier reports a missing resource as 0,
     * rather than letting getString throw.
     */
    fun getString(name: String?): String? {
        val packageName = this.secondary as String?
        val resources = this.primary as Resources
        val identifier = resources.getIdentifier(name, "string", packageName)
        if (identifier == 0) {
            return null
        }
        return resources.getString(identifier)
    }

    /**
     * Returns true when either set holds at least one node.
     */
    fun hasNodes(): Boolean {
        return !(((this.secondary as NodeSetHolder).items as NodeTreeSet).isEmpty() &&
            ((this.primary as NodeSetHolder).items as NodeTreeSet).isEmpty())
    }

    /**
     * Result code 0 delivers the typeface, and any other code is passed to the failure runnable.
     * Both paths run on the handler executor, not the caller's thread.
     */
    fun onFontResult(result: FontResult) {
        val resultCode = result.resultCode
        val executor = this.secondary as HandlerExecutor
        val callback = this.primary as FontCallback?
        if (resultCode == 0) {
            executor.execute(CallbackRunnable(callback, 5, result.typeface))
        } else {
            executor.execute(FontFailureRunnable(callback, resultCode))
        }
    }

    /**
     * The stop task is built with its flag false and the given reason, then run on the task thread
     * rather than inline.
     */
    fun stopWork(workSpecId: WorkToken, reason: Int) {
        val task = StopWorkTask(this.primary as WorkProcessor?, workSpecId, false, reason)
        (this.secondary as WorkTaskExecutor).executeOnTaskThread(task)
    }

    /** Accumulates into [matrix] the transform from [view]'s local coordinates to window coordinates. */
    fun calculateTransform(view: View, matrix: FloatArray) {
        // Recursing to the topmost view first means each ancestor's offsets are in `matrix` before
        // this view's scroll, position and own matrix are applied. Pure translations add: a root
        // at window (100,50) with a child at left 10 and top 20 and no scroll ends at (110,70).
        val parent = view.parent
        val hasViewParent = parent is View
        val temp = this.primary as FloatArray
        if (hasViewParent) {
            // The recursive call has finished using `temp` before this frame resets it, so both
            // can share the one scratch array.
            calculateTransform(parent as View, matrix)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            MatrixOps.reset(temp)
            MatrixOps.translate(temp, scrollX, scrollY)
            Matrices.multiply(matrix, temp)
            val left = view.left.toFloat()
            val top = view.top.toFloat()
            MatrixOps.reset(temp)
            MatrixOps.translate(temp, left, top)
            Matrices.multiply(matrix, temp)
        } else {
            // Only the topmost view reads its window location, and it stores the result in the
            // shared two-int buffer.
            val location = this.secondary as IntArray
            view.getLocationInWindow(location)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()
            MatrixOps.reset(temp)
            MatrixOps.translate(temp, scrollX, scrollY)
            Matrices.multiply(matrix, temp)
            val left = location[0].toFloat()
            val top = location[1].toFloat()
            MatrixOps.reset(temp)
            MatrixOps.translate(temp, left, top)
            Matrices.multiply(matrix, temp)
        }
        // The view's own matrix, such as a scale or rotation, is applied last and skipped when it
        // is the identity.
        val viewMatrix = view.matrix
        if (!viewMatrix.isIdentity) {
            MatrixConverter.setFrom(viewMatrix, temp)
            Matrices.multiply(matrix, temp)
        }
    }

    /** Fails the tracked results and callbacks; unless [failAll] is set, only those flagged true. */
    fun forceFailure(status: Status, failAll: Boolean) {
        // Each map is copied under its own lock, so the failure calls below run without holding
        // either lock and are not disturbed by concurrent changes. A value of false excludes its
        // entry unless failAll is set.
        val results = synchronized(this.primary as Map<*, *>) {
            HashMap<Any?, Any?>(this.primary as Map<Any?, Any?>)
        }
        val callbacks = synchronized(this.secondary as Map<*, *>) {
            HashMap<Any?, Any?>(this.secondary as Map<Any?, Any?>)
        }
        for ((key, value) in results) {
            if (!failAll && !(value as Boolean)) {
                continue
            }
            (key as BasePendingResult<*>).forceFailureUnlessReady(status)
        }
        for ((key, value) in callbacks) {
            if (!failAll && !(value as Boolean)) {
                continue
            }
            (key as TaskSource).setException(j(status))
        }
    }

    /**
     * An exception with status code 8003 leaves the registration in place, and any other failure
     * unregisters the id in `primary`.
     */
    override fun onTaskFailure(e: Exception?) {
        if (e is j && e.statusCode == 8003) {
            return
        }
        (this.secondary as RegistrationTracker).unregister(this.primary as String?)
    }

    /**
     * Returns this builder so calls can be chained before build.
     */
    override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
        this.secondary = holder
        return this
    }

    /**
     * Only kind 6 formats its slots as bounds, for example "Bounds{lower=1 upper=5}".
     */
    override fun toString(): String {
        return when (this.kind) {
            6 -> "Bounds{lower=" + this.primary + " upper=" + this.secondary + "}"
            else -> super.toString()
        }
    }
}
