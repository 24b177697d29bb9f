package app.transport

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import app.bundle.SwitchRunnable
import app.chat.DeliveryWatchdog
import app.chat3.LocalAddressProvider
import app.logging.AppLogger
import app.network.constraints.NetworkCallbackWrapper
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
 * Watches the default network. Its callback (NetworkCallbackWrapper kind 3) compares local IPs and
 * the transport with the last reading and schedules a recovery on a change; the recovery
 * (SwitchRunnable kind 20, debounced to 8 s) rebuilds the data channels through [reconnect].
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

        fun scheduleRecover(monitor: NetworkChangeMonitor, reason: String) {
            monitor.changes.tryEmit(reason)
            monitor.scheduledRecovery?.let { monitor.handler.removeCallbacks(it) }
            val task = SwitchRunnable(monitor, 20, reason)
            monitor.scheduledRecovery = task
            monitor.handler.postDelayed(task, RECOVER_DELAY_MS)
        }

        /** Rebuilds signaling and the data channels after the network changed under them. */
        fun reconnect(monitor: NetworkChangeMonitor, reason: String) {
            monitor.changes.tryEmit(reason)
            monitor.lastRecoveryAt.set(System.currentTimeMillis())
            monitor.scope.launch {
                AppLogger.info("Network recover ($reason)")
                val turnOk = try {
                    monitor.turnProbe.checkTcpReachable(force = true)
                } catch (_: Exception) {
                    false
                }
                try {
                    monitor.signal.reconnectNow()
                } catch (e: Exception) {
                    AppLogger.warnError("signaling reconnect ($reason)", e)
                }
                monitor.peerConnectionManager.recoverAfterNetworkChange(forceIce = true, turnOk = turnOk)
                try {
                    monitor.deliveryWatchdog.get().sweepQueue()
                } catch (e: Exception) {
                    AppLogger.warnError("outbox sweep after network change", e)
                }
            }
        }
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val handler = Handler(Looper.getMainLooper())
    val mainHandler = handler
    val registered = AtomicBoolean(false)
    @Volatile var pendingRefresh: Runnable? = null
    @Volatile var scheduledRecovery: Runnable? = null
    val isOnline = AtomicBoolean(true)
    val online = isOnline
    val lastIps = AtomicReference("")
    val lastTransport = AtomicReference("")
    val lastRecoveryAt = AtomicLong(0L)

    /** Every change that leads to a recovery, by reason; "onLost" when no network is left. */
    val changes = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 16)
    val listener = changes

    val networkCallback: ConnectivityManager.NetworkCallback = NetworkCallbackWrapper(this, 3)

    fun register() {
        if (!registered.compareAndSet(false, true)) return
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
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } catch (_: Exception) {
            false
        }
}
