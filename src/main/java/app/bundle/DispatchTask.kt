/*
 * Bundles many small deferred jobs into one Runnable. The target object and the integer kind are
 * fixed at construction. run() picks a branch by kind, casts target to the type that branch
 * expects and calls into it. Most branches make one call, such as cancelling a future, closing a
 * resource, draining a queue or releasing tracked tasks. Three carry real logic: loading emoji
 * font metadata and handing it to a callback under the worker's lock, diffing current semantics
 * nodes against the previous snapshot to report text changes, and deciding after a network loss
 * whether connectivity is really gone or only changed.
 */
package app.bundle

import actions.Action
import activity.FrameNotifier
import activity.PendingUpdate
import android.net.Network
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import base.Scheduler
import capture.CaptureManager
import com.google.android.gms.internal.auth.X_2
import com.google.firebase.installations.FirebaseInstallations
import core.Refresher
import coroutines.CancellableJob
import app.chat.dao.ContactDao
import emoji.FontMetadata
import emoji.ResultHandler
import emoji.TaskRegistry
import fontload.FontRequestWorker
import java.util.concurrent.ScheduledFuture
import listutil.Lists
import logging.Logger
import motion.MotionHost
import motion.TransitionRunner
import platform.BoundedNode
import platform.NodeCopy
import queue.PendingQueue
import semantics.Properties
import si.privarex.securechat.MainActivity
import support.Failures
import support.FontFiles
import support.MetadataReader
import tasks.CloseableTask
import tasks.Completer
import tasks.Task
import tasks.TaskMap
import text.StyledText
import app.transport.NetworkChangeMonitor
import transport.TransportServices
import typeface.TypefaceFactory
import widget.PopupHelper
import worker.BackgroundWork

/**
 * The kind is the only thing that selects behaviour, and target is held by reference, so run()
 * acts on the live object as it stands when the task executes. A target whose type does not match
 * its kind fails with ClassCastException inside run(), not at construction.
 */
class DispatchTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Wraps a popup helper; a task built this way always takes kind 13, whatever second argument
     * is given.
     */
    constructor(helper: PopupHelper, kind: Int) : this(helper as Any, 13)

    /**
     * Runs for kind 24. The callback is checked under worker.lock before any work, so a worker
     * whose callback is already null returns without fetching. Every later read of the callback is
     * again made under the lock, and cleanUp() runs on both the success and the failure path.
     */
    private fun loadFontMetadata() {
        val worker = target as FontRequestWorker
        synchronized(worker.lock) {
            if (worker.callback == null) return
        }
        try {
            val result = worker.fetchFont()
            val statusCode = result.resultCode
            if (statusCode == 2) {
                synchronized(worker.lock) {
                }
            }
            // Any nonzero status, including 2, becomes an exception, which the outer catch reports
            // through onFailed.
            if (statusCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($statusCode)")
            }
            // Trace sections nest: this outer one spans typeface creation and metadata parsing.
            // Every endSection, inner and outer, sits in a finally, so the sections stay balanced
            // when a step throws.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            val fontMetadata: FontMetadata
            try {
                val context = worker.context
                val fonts = arrayOf(result)
                Trace.beginSection(X_2.d("TypefaceCompat.createFromFontInfo"))
                val typeface = try {
                    TypefaceFactory.impl.create(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                // Both the mapped font file and the typeface are required; a null from either
                // becomes an exception that is handled like a failed fetch.
                val mab = FontFiles.mapFile(worker.context, result.uri)
                if (mab == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                fontMetadata = try {
                    FontMetadata(typeface, MetadataReader.read(mab))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock, so if it was cleared while the font
            // loaded, the result is dropped instead of delivered.
            synchronized(worker.lock) {
                worker.callback?.onLoaded(fontMetadata)
            }
            worker.cleanUp()
        } catch (failure: Throwable) {
            synchronized(worker.lock) {
                worker.callback?.onFailed(failure)
            }
            worker.cleanUp()
        }
    }

    /**
     * Kinds 0 to 28 have their own branches; any other value falls through to the last branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val ownerVar = target as TaskOwner
                // scheduled and pendingBatch are both cleared under the same lock that flush()
                // runs in, so a second run of this task finds pendingBatch null and flushes
                // nothing.
                synchronized(ownerVar.lock) {
                    ownerVar.scheduled = null
                    val outputStream = ownerVar.pendingBatch
                    if (outputStream != null) {
                        ownerVar.pendingBatch = null
                        ownerVar.flush(outputStream)
                    }
                }
            }
            1 -> {
                val holder = target as ServiceHolder
                holder.update()
            }
            2 -> {
                val cb = target as ResultListener
                cb.result as ResultHandler
            }
            3 -> {
                val task = target as Scheduler
                task.dispatch()
            }
            4 -> {
                // A null target is allowed here; the ?. call simply skips cancellation.
                val coroutine = target as CancellableJob?
                coroutine?.cancel(null)
            }
            5 -> {
                val runner = target as TransitionRunner
                // The host is settled only when its state is 4; in any other state this branch
                // does nothing.
                if (runner.host.state == 4) {
                    runner.host.settle(false)
                }
            }
            6 -> {
                val fragmentTask = target as androidx.fragment.app.B_2
                if ((fragmentTask.K as MotionHost).state == 9) {
                    (fragmentTask.K as MotionHost).restart()
                }
            }
            7 -> {
                val future = target as androidx.concurrent.futures.n_2<*>
                future.cancel(true)
            }
            8 -> {
                val watcher = target as Action
                watcher.invoke()
            }
            9 -> {
                val callback = target as Action
                callback.invoke()
            }
            10 -> {
                // cancel(true) lets the task be interrupted if it is already running, not just
                // kept from starting.
                val adapter = target as ScheduledFuture<*>
                adapter.cancel(true)
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val completer = target as androidx.concurrent.futures.k_2<Any?>
                completer.b(null)
            }
            12 -> {
                val manager = target as CaptureManager
                // When the manager is inactive the whole branch is skipped, and previousNodes,
                // previousRoot and checkPending are left as they were.
                if (manager.isActive()) {
                    val view = manager.view
                    // Layout is synced first so the semantics tree read below reflects the current
                    // state. Structure and content changes are then reported against previousRoot,
                    // before the per-node text diff.
                    view.syncLayout(true)
                    manager.notifyStructureChanges(view.semanticsOwner.rootNode(), manager.previousRoot)
                    manager.notifyContentChanges(view.semanticsOwner.rootNode(), manager.previousRoot)
                    val currentNodes = manager.currentNodes()
                    val keys = currentNodes.keys
                    val metadata = currentNodes.metadata
                    // With a metadata array of size 3, lastGroup is 1, so groups 0 and 1 are
                    // scanned.
                    val lastGroup = metadata.size - 2
                    val previousNodes = manager.previousNodes
                    // Walk the table's control bytes in groups of eight; a byte below 0x80 marks an occupied slot
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = metadata[group]
                            // Skips a group only when every control byte has its high bit set and
                            // its low bit clear. For a word made of eight 0x80 bytes, the masked
                            // value equals the constant and the group is passed over.
                            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // Groups before the last yield 8 slots. At group == lastGroup the
                                // inverted difference is -1 and its top bit gives 1, so only 7
                                // slots are read. For lastGroup 2, group 0 gives 8 and group 2
                                // gives 7.
                                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    // The low byte of word is the current slot's control byte. Its
                                    // key sits at index group*8 + slot, so slot 3 of group 2 is
                                    // index 19.
                                    if ((word and 0xffL) < 128L) {
                                        val key = keys[(group shl 3) + slot]
                                        val oldValue = previousNodes.get(key) as NodeCopy?
                                        val newValue = currentNodes.get(key) as BoundedNode?
                                        val newNode = newValue?.node
                                        // A key in the table with no wrapped node is treated as a
                                        // broken invariant and aborts the whole pass.
                                        if (newNode == null) {
                                            Failures.illegalState("no value for specified key")
                                            throw NullPointerException()
                                        }
                                        val newInfo = newNode.config
                                        val nodeId = newNode.id
                                        val props = newInfo.props
                                        // A node with no earlier copy has its text reported
                                        // unconditionally. A node that existed before is reported
                                        // only when its first text item differs under equals.
                                        if (oldValue == null) {
                                            // Only the text entry of the node's configuration is
                                            // acted on, so nodes without text produce no
                                            // notification.
                                            for (entry in newInfo as Iterable<Map.Entry<*, *>>) {
                                                if (entry.key == Properties.text) {
                                                    val newList = props.get(Properties.text) as List<*>?
                                                    val firstItem =
                                                        if (newList != null) Lists.firstItem(newList) as StyledText? else null
                                                    manager.notifyTextChanged(
                                                        nodeId,
                                                        firstItem.toString()
                                                    )
                                                }
                                            }
                                        } else {
                                            for (entry in newInfo as Iterable<Map.Entry<*, *>>) {
                                                if (entry.key == Properties.text) {
                                                    val oldList = oldValue.config.props.get(Properties.text) as List<*>?
                                                    val oldFirst =
                                                        if (oldList != null) Lists.firstItem(oldList) as StyledText? else null
                                                    val newList = props.get(Properties.text) as List<*>?
                                                    val newFirst =
                                                        if (newList != null) Lists.firstItem(newList) as StyledText? else null
                                                    if (oldFirst != newFirst) {
                                                        manager.notifyTextChanged(
                                                            nodeId,
                                                            newFirst.toString()
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Shifting by 8 brings the next slot's control byte into the
                                    // low position.
                                    word = word shr 8
                                }
                                // Only the last group yields fewer than 8 slots, so this ends the
                                // scan after it has been read.
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                    // The old snapshot is cleared only after the diff above has read it. Clearing
                    // it earlier would make every node look new and report every text again.
                    previousNodes.clear()
                    // Rebuilds the snapshot with the same group scan, storing a NodeCopy of each
                    // current node so the next run diffs against this state.
                    val newSnapshot = manager.currentNodes()
                    val newKeys = newSnapshot.keys
                    val newValues = newSnapshot.values
                    val newMetadata = newSnapshot.metadata
                    val newLastGroup = newMetadata.size - 2
                    if (newLastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = newMetadata[group]
                            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val slotCount = 8 - ((group - newLastGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((word and 0xffL) < 128L) {
                                        val index = (group shl 3) + slot
                                        val key = newKeys[index]
                                        val wrap = newValues[index] as BoundedNode
                                        previousNodes.put(
                                            key,
                                            NodeCopy(
                                                wrap.node,
                                                manager.currentNodes()
                                            )
                                        )
                                    }
                                    word = word shr 8
                                }
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == newLastGroup) {
                                break
                            }
                            group++
                        }
                    }
                    // Recording the new root and clearing checkPending mark this pass complete;
                    // the next run compares against this root.
                    manager.previousRoot =
                        NodeCopy(
                            view.semanticsOwner.rootNode(),
                            manager.currentNodes()
                        )
                    manager.checkPending = false
                }
            }
            13 -> {
                target as PopupHelper
            }
            14 -> {
                val activity = target as MainActivity
                try {
                    // The service starts only when the transport preference is enabled. An
                    // exception from the check or from the start is logged and goes no further
                    // than run().
                    if (activity.transportPreference.isEnabled()) {
                        TransportServices.start(activity)
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "FGS start", e)
                }
            }
            15 -> {
                val resource = target as CloseableTask
                resource.close()
            }
            16 -> {
                val completer = target as Completer
                // closed is set before drain(), so the drain already sees the completer as closed.
                completer.closed = true
                completer.drain()
            }
            17 -> {
                val action = target as DeferredAction
                action.perform()
            }
            18 -> {
                val refresher = target as Refresher
                refresher.refresh()
            }
            19 -> {
                // A null task map means nothing is tracked and the branch does nothing; otherwise
                // release() is called on every task value.
                val container = (target as TaskRegistry).tasks as TaskMap?
                if (container != null) {
                    @Suppress("UNCHECKED_CAST")
                    val list = container.values as Collection<Task>
                    for (wrapper in list) {
                        wrapper.release()
                    }
                }
            }
            20 -> {
                val owner = target as PendingQueue
                // As with kind 16, the queue is marked closed before it is drained.
                owner.closed = true
                owner.drain()
            }
            21 -> {
                val fetcher = target as ContactDao
                // Same pattern as kind 19: a null map is skipped, otherwise every tracked task is
                // released.
                val binder = fetcher.tasks as TaskMap?
                if (binder != null) {
                    @Suppress("UNCHECKED_CAST")
                    val stillImages = binder.values as Collection<Task>
                    for (cachedImage in stillImages) {
                        cachedImage.release()
                    }
                }
            }
            22 -> {
                val worker = target as BackgroundWork
                worker.execute()
            }
            23 -> {
                val fl = target as View
                // Asks the input method manager to show the soft keyboard for this view.
                val imm = fl.context.getSystemService(
                    "input_method"
                ) as InputMethodManager
                imm.showSoftInput(fl, 0)
            }
            24 -> {
                loadFontMetadata()
            }
            25 -> {
                // hasNet becomes true either when the monitor already reports internet or when the
                // scan below finds any network with capability 12.
                var hasNet = false
                val monitor = target as NetworkChangeMonitor
                val cm = monitor.connectivityManager
                if (!monitor.hasInternet()) {
                    // An exception while listing networks is ignored and leaves hasNet false, so
                    // the branch then treats the network as lost.
                    try {
                        val nets = cm.allNetworks.iterator()
                        while (nets.hasNext()) {
                            val network = nets.next() as Network
                            val capabilities = cm.getNetworkCapabilities(network)
                            if (capabilities?.hasCapability(12) == true) {
                                hasNet = true
                                break
                            }
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    hasNet = true
                }
                // On loss, the online flag is cleared before onLost is emitted; a failing listener
                // is logged and does not stop the branch.
                if (!hasNet) {
                    monitor.online.set(false)
                    Logger.tree.message("Network lost – no internet left")
                    try {
                        monitor.listener.emit("onLost")
                    } catch (e: Exception) {
                        Logger.tree.failure(
                            "onLocalNetworkLost",
                            arrayOfNulls<Any>(0),
                            e
                        )
                    }
                } else {
                    val service = monitor.currentIps()
                    val transport = monitor.currentTransport()
                    // getAndSet stores the current IPs and transport and returns the previous ones
                    // in one step, so the next run compares against what is seen now.
                    val previousIps =
                        monitor.lastIps.getAndSet(service) as String
                    val previousTransport =
                        monitor.lastTransport.getAndSet(transport) as String
                    // An empty previous value counts as no change, so the first observation never
                    // triggers a reconnect. If the transport goes from A to B, networkChanged is
                    // true. If it stays A but the IPs differ, only ipChanged is true.
                    val ipChanged =
                        previousIps.length > 0 && previousIps != service
                    val networkChanged =
                        previousTransport.length > 0
                                && previousTransport != transport
                    if (ipChanged || networkChanged) {
                        val info =
                            StringBuilder("Network lost but still online: ipChanged=")
                                .append(ipChanged)
                                .append(" transport ")
                                .append(previousTransport)
                                .append("→")
                                .append(transport)
                                .append(" ips ")
                                .append(previousIps)
                                .append("→")
                                .append(service)
                                .toString()
                        Logger.tree.message(info)
                        // When both changed the reason is transport-failover; an IP change alone
                        // gives ip-change-after-lost.
                        val reason = if (!networkChanged)
                            "ip-change-after-lost"
                        else
                            "transport-failover"
                        NetworkChangeMonitor.reconnect(
                            monitor,
                            reason
                        )
                    }
                }
            }
            26 -> {
                val dispatcher = target as androidx.lifecycle.J_2
                val resumedCount = dispatcher.L
                val registry = dispatcher.P
                // Within one run ON_PAUSE is dispatched before ON_STOP, and ON_STOP needs M to be
                // true, which this branch sets whenever it dispatches ON_PAUSE.
                if (resumedCount == 0) {
                    dispatcher.M = true
                    registry.f(androidx.lifecycle.n_2.ON_PAUSE)
                }
                if (dispatcher.K == 0 && dispatcher.M) {
                    registry.f(androidx.lifecycle.n_2.ON_STOP)
                    dispatcher.N = true
                }
            }
            27 -> {
                val decor = target as FrameNotifier
                val runnable = decor.pendingAction
                // The action is cleared only after run() returns, so if it throws, pendingAction
                // stays set.
                if (runnable != null) {
                    runnable.run()
                    decor.pendingAction = null
                }
            }
            28 -> {
                PendingUpdate.dispatch(target as PendingUpdate)
            }
            else -> {
                FirebaseInstallations.d(target as FirebaseInstallations)
            }
        }
    }
}
