/*
 * Watches the default network and turns real changes into one recovery that rebuilds signalling,
 * the data channels and the outbox. register records the current IP list and transport, then
 * installs networkCallback. onAvailable compares fresh readings with those and calls
 * scheduleRecover, which posts a delayed task on the main-looper handler and replaces any task
 * still pending. The task calls reconnect unless lastRecoveryAt is less than 8 s old, and
 * reconnect does its work on scope's IO threads. onLost only marks the monitor offline and tells
 * the presence tracker.
 */
package app.transport

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import app.chat.DeliveryWatchdog
import app.chat3.LocalAddressProvider
import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Watches the default network. Its callback compares local IPs and the transport with the last
 * reading and schedules a recovery on a change; the recovery (debounced to 8 s) rebuilds signaling
 * and the data channels through [reconnect]. The same steps also stand, merged with library code,
 * in NetworkCallbackWrapper kind 3, DispatchTask kind 25 and SwitchRunnable kind 20.
 */
class NetworkChangeMonitor(
    val context: Context,
    val peerConnectionManager: PeerConnectionManager,
    val localAddr: LocalAddressProvider,
    val signal: SignalClient,
    val peerPresenceTracker: PeerPresenceTracker,
    val turnProbe: TurnProbe,
    val deliveryWatchdog: dagger.Lazy<DeliveryWatchdog>,
    val profileSyncService: dagger.Lazy<ProfileSyncService>,
) {
    companion object {
        /** Delay before a scheduled recovery runs, so a burst of callbacks gives one recovery. */
        const val RECOVER_DELAY_MS = 1_500L

        /**
         * Emits the reason at once, then cancels any pending task, so of several calls within
         * RECOVER_DELAY_MS only the last reason reaches reconnect. For example, calls at 0 ms and
         * 900 ms give one run at 2400 ms.
         */
        fun scheduleRecover(monitor: NetworkChangeMonitor, reason: String) {
            monitor.changes.tryEmit(reason)
            monitor.scheduledRecovery?.let { monitor.handler.removeCallbacks(it) }
            val task = Runnable {
                monitor.scheduledRecovery = null
                // lastRecoveryAt is set by reconnect, not here. A change dropped by this check is
                // not scheduled again by this code; for example, a task that runs 5 s after a
                // recovery is skipped.
                val now = System.currentTimeMillis()
                // Recoveries closer than 8 s to the previous one are skipped.
                if (now - monitor.lastRecoveryAt.get() < 8_000L) {
                    AppLogger.debug("Network recover skip debounce ($reason)")
                } else {
                    reconnect(monitor, reason)
                }
            }
            monitor.scheduledRecovery = task
            monitor.handler.postDelayed(task, RECOVER_DELAY_MS)
        }

        /** Rebuilds signaling and the data channels after the network changed under them. */
        fun reconnect(monitor: NetworkChangeMonitor, reason: String) {
            // Emits the reason a second time, so collectors of changes see it twice when the
            // recovery came through scheduleRecover. The time is stored before the coroutine
            // starts, so the 8 s window counts from the start of a recovery.
            monitor.changes.tryEmit(reason)
            monitor.lastRecoveryAt.set(System.currentTimeMillis())
            monitor.scope.launch {
                AppLogger.info("Network recover ($reason)")
                // A probe that throws counts as TURN not reachable, and that result is passed to
                // the data-channel recovery below.
                val turnOk = try {
                    monitor.turnProbe.checkTcpReachable(force = true)
                } catch (_: Exception) {
                    false
                }
                // A signalling failure is only logged. The steps run in order inside one
                // coroutine, so the channels are rebuilt only after reconnectNow returns or fails.
                try {
                    monitor.signal.reconnectNow()
                } catch (e: Exception) {
                    AppLogger.warnError("signaling reconnect ($reason)", e)
                }
                monitor.peerConnectionManager.recoverAfterNetworkChange(forceIce = true, turnOk = turnOk)
                // The outbox sweep runs last, after the channel recovery call; get() on the
                // dagger.Lazy creates the watchdog on first use.
                try {
                    monitor.deliveryWatchdog.get().sweepQueue()
                } catch (e: Exception) {
                    AppLogger.warnError("outbox sweep after network change", e)
                }
            }
        }
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The cast throws at construction if the service is missing.
     */
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Delayed recovery tasks and the loss check run on the main thread; mainHandler is the same
     * object.
     */
    val handler = Handler(Looper.getMainLooper())
    val mainHandler = handler
    val registered = AtomicBoolean(false)
    @Volatile var pendingRefresh: Runnable? = null
    @Volatile var scheduledRecovery: Runnable? = null
    /**
     * Starts true, so after register the first onAvailable schedules nothing unless the IPs or the
     * transport changed. onLost sets it false through online, so the next onAvailable reports
     * back-online.
     */
    val isOnline = AtomicBoolean(true)
    val online = isOnline
    /**
     * Empty means no reading yet, and the change checks below treat an empty previous value as no
     * change.
     */
    val lastIps = AtomicReference("")
    val lastTransport = AtomicReference("")
    val lastRecoveryAt = AtomicLong(0L)

    /** Every change that leads to a recovery, by reason; "onLost" when no network is left. */
    val changes = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 16)
    val listener = changes

    val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // getAndSet reads the old state and marks the monitor online in one step, so only the
            // first onAvailable after a loss sees wasOnline false.
            val wasOnline = isOnline.getAndSet(true)
            val ips = currentIps()
            val transport = transportType()
            val ipChanged = lastIps.get().isNotEmpty() && lastIps.get() != ips
            val transportChanged = lastTransport.get().isNotEmpty() && lastTransport.get() != transport
            // Readings are stored before the early return, so the next callback compares against
            // this one even when nothing was scheduled.
            lastIps.set(ips)
            lastTransport.set(transport)
            if (wasOnline && !ipChanged && !transportChanged) return
            scheduleRecover(
                this@NetworkChangeMonitor,
                when {
                    transportChanged -> "transport-change"
                    ipChanged -> "ip-change"
                    else -> "back-online"
                },
            )
        }

        override fun onLost(network: Network) {
            // Another network may still carry the traffic; this is checked a moment later.
            handler.postDelayed({
                // Checked 5 s later against whatever network is active then; if another network
                // with internet has taken over, nothing happens.
                if (!hasInternet()) {
                    online.set(false)
                    AppLogger.info("Network lost – no internet left")
                    listener.tryEmit("onLost")
                    peerPresenceTracker.onNetworkLost("callback")
                }
            }, 5_000L)
        }
    }

    fun register() {
        // Only the first call registers. A failed registration resets the flag, so register can be
        // tried again.
        if (!registered.compareAndSet(false, true)) return
        // The readings are stored before the callback is installed, so its first onAvailable has
        // something to compare with.
        lastIps.set(currentIps())
        lastTransport.set(transportType())
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } catch (e: Exception) {
            registered.set(false)
            AppLogger.error("registerDefaultNetworkCallback", e)
        }
    }

    fun currentIps(): String =
        try {
            // Sorting makes the same addresses in another order compare equal. An exception yields
            // "", which the change check ignores.
            localAddr.getLocalIpv4Addresses().sorted().joinToString(",")
        } catch (_: Exception) {
            ""
        }

    fun transportType(): String {
        val caps = try {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        } catch (_: Exception) {
            null
        } ?: return "none"
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reads as
        // "wifi". No capabilities give "none".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    fun currentTransport(): String = transportType()

    fun hasInternet(): Boolean =
        try {
            // No active network, or no capabilities for it, gives false.
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } catch (_: Exception) {
            false
        }
}
