/*
 * One holder class plays one of several roles, set by the constructor used. Kind 2 edits an entry
 * of the disk cache (getReadable, commit). Kind 3 handles failure for a connection request
 * (onFailure). Kind 4 tracks which slots changed (getChangedStates). Kind 6 runs queued tasks one
 * at a time (enqueue, drain, execute). Each method casts the shared fields to its own role's types
 * and fails if called on another role.
 */
package app.call

import app.concurrent.ExecutorTask
import app.concurrent.QueuedTask
import app.diskcache.CacheEntry
import app.diskcache.LruDiskCache
import app.imageloader.ImageUtils
import app.logging.AppLogger
import app.nearby.connection.ConnectionManager
import app.nearby.connection.ConnectionRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.tasks.OnFailureListener
import okio.Path
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicReference

/**
 * One class serves several roles, chosen by which constructor built it; each method assumes the
 * matching role and casts its fields. Its call roles 0 and 1 (the SdpObserver) moved to
 * CallOfferObserver.
 */
internal class SdpObserverHolder : OnFailureListener {
    // Selects which of the behaviours below this instance has.
    private val kind: Int
    /**
     * Holds the cache entry, the connection request, the per-slot counts, or a lock object,
     * depending on the role.
     */
    private val target: Any?
    private var payload: Any? = null
    private var source: Any? = null
    /**
     * Means something different in each role: editor closed, reliable request, slots marked dirty,
     * or a task running.
     */
    private var busy: Boolean = false

    /**
     * The written flags have room for indexes 0 and 1.
     */
    constructor(cache: LruDiskCache, entry: CacheEntry) {
        this.kind = 2
        this.source = cache
        this.target = entry
        this.payload = BooleanArray(2)
    }

    /**
     * isReliable is kept in busy, where onFailure reads it.
     */
    constructor(connectionManager: ConnectionManager, request: ConnectionRequest, callback: ListenerHolder.ListenerKey<*>, isReliable: Boolean) {
        this.kind = 3
        this.target = request
        this.payload = callback
        this.busy = isReliable
        this.source = connectionManager
    }

    /**
     * The marker is not read. Any kind other than 6 gets two lists and starts busy.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            6 -> {
                this.target = Any()
                this.payload = ArrayDeque<QueuedTask>()
                this.source = AtomicReference<Any?>()
            }
            else -> {
                this.target = Any()
                this.payload = ArrayList<Any?>()
                this.source = ArrayList<Any?>()
                this.busy = true
            }
        }
    }

    /**
     * Allocates i counts, i last-seen states and i change codes.
     */
    constructor(i: Int) {
        this.kind = 4
        this.target = LongArray(i)
        this.payload = BooleanArray(i)
        this.source = IntArray(i)
    }

    /**
     * Marks the index as written and returns that dirty file. It first opens and closes a sink if
     * the file does not exist yet, so the file is there. Calling this after commit throws.
     */
    fun getReadable(index: Int): Path {
        val cache = this.source as LruDiskCache
        synchronized(cache) {
            if (this.busy) {
                throw IllegalStateException("editor is closed")
            }
            (this.payload as BooleanArray)[index] = true
            val file = (this.target as CacheEntry).dirtyFiles[index]
            val fileSystem = cache.fileSystem
            if (!fileSystem.exists(file)) {
                ImageUtils.closeQuietly(fileSystem.sink(file))
            }
            return file
        }
    }

    fun commit(success: Boolean) {
        val cache = this.source as LruDiskCache
        synchronized(cache) {
            if (this.busy) {
                throw IllegalStateException("editor is closed")
            }
            // The edit is only completed while this holder is still the entry's current editor.
            // The holder is closed either way, so a second commit throws.
            if ((this.target as CacheEntry).currentEditor == this) {
                cache.completeEdit(this, success)
            }
            this.busy = true
        }
    }

    /**
     * Returns null unless busy is set. Otherwise a slot is on when its count is above zero. Its
     * code is 1 if it turned on, 2 if it turned off and 0 if unchanged. For example, counts [3,0]
     * after states [false,false] give [1,0].
     */
    fun getChangedStates(): IntArray? {
        synchronized(this) {
            if (this.busy) {
                val jArr = this.target as LongArray
                var i = 0
                for (j in jArr) {
                    val index = i + 1
                    val zValue = j > 0
                    val zArr = this.payload as BooleanArray
                    if (zValue != zArr[i]) {
                        val iArr = this.source as IntArray
                        iArr[i] = if (zValue) 1 else 2
                    } else {
                        (this.source as IntArray)[i] = 0
                    }
                    zArr[i] = zValue
                    i = index
                }
                this.busy = false
                // The result is a copy, so the next pass does not change what callers hold.
                return (this.source as IntArray).clone()
            }
            return null
        }
    }

    /**
     * While a task is running, new tasks wait in the queue in arrival order. Otherwise this call
     * claims busy and runs the task itself.
     */
    fun enqueue(runnable: Runnable, executor: Executor) {
        synchronized(this.target!!) {
            if (this.busy) {
                (this.payload as ArrayDeque<QueuedTask>).add(QueuedTask(runnable, executor))
                return
            }
            this.busy = true
        }
        // Runs outside the lock, so the lock is not held while submitting to the executor.
        execute(runnable, executor)
    }

    fun drain() {
        var queuedTask: QueuedTask?
        synchronized(this.target!!) {
            val queuedTaskQueue = this.payload as ArrayDeque<QueuedTask>
            // An empty queue clears busy, so the next enqueue runs its task directly.
            queuedTask = if (queuedTaskQueue.isEmpty()) {
                this.busy = false
                return
            } else {
                queuedTaskQueue.remove()
            }
        }
        val runnable = queuedTask!!
        execute(runnable.runnable, runnable.executor)
    }

    fun execute(runnable: Runnable, executor: Executor) {
        val executorTask = ExecutorTask(this, 1, runnable)
        try {
            executor.execute(executorTask)
        } catch (e: RejectedExecutionException) {
            drain()
        }
    }

    override fun onFailure(e: Exception) {
        synchronized(this.source as ConnectionManager) {
            if (e is ApiException) {
                val statusCode = e.statusCode
                // For these two status codes, the key is only removed from registeredListeners
                // when the reliable flag is set. Any other failure unregisters the request's
                // listener through the manager.
                if (statusCode == 8001 || statusCode == 8002) {
                    if (this.busy) {
                        (this.source as ConnectionManager).registeredListeners.remove(this.payload as ListenerHolder.ListenerKey<*>)
                    }
                } else {
                    (this.source as ConnectionManager).unregisterListener(this.target as ConnectionRequest, this.payload as ListenerHolder.ListenerKey<*>)
                }
            } else {
                (this.source as ConnectionManager).unregisterListener(this.target as ConnectionRequest, this.payload as ListenerHolder.ListenerKey<*>)
            }
        }
    }


}
