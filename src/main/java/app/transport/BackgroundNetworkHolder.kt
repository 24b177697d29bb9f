/*
 * Keeps the device briefly awake whenever a matching network becomes available.
 * startNetworkRequest registers one request for an internet-capable, unrestricted network. The
 * system then calls networkCallback.onAvailable, which calls acquireWakeLock to take a partial
 * wake lock for 8 seconds. The started flag and the cached wakeLock are shared state, so repeated
 * starts reuse one registration and repeated callbacks reuse one lock.
 */
package app.transport

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.PowerManager
import app.logging.AppLogger
import java.util.concurrent.atomic.AtomicBoolean

class BackgroundNetworkHolder(context: Context) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    var wakeLock: PowerManager.WakeLock? = null
    val started = AtomicBoolean(false)

    /**
     * Creates the lock on the first call and caches it. If the lock is still held, the call does
     * nothing, so a second callback inside the 8-second window does not extend it. Failures are
     * logged, not thrown.
     */
    fun acquireWakeLock() {
        try {
            val lock = wakeLock ?: powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleChat:recover").also {
                it.setReferenceCounted(false)
                wakeLock = it
            }
            if (!lock.isHeld) {
                lock.acquire(8000)
                AppLogger.info("WakeLock acquire 8000ms")
            }
        } catch (e: Exception) {
            AppLogger.error("WakeLock", e)
        }
    }

    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            acquireWakeLock()
        }
    }

    fun startNetworkRequest() {
        // Only the caller that flips the flag from false to true registers; every other call
        // returns at once.
        if (!started.compareAndSet(false, true)) return
        try {
            val req = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build()
            connectivityManager.requestNetwork(req, networkCallback)
            AppLogger.debug("BackgroundNetworkHolder requestNetwork registered")
        } catch (e: Exception) {
            // Resetting the flag lets a later call retry the registration.
            started.set(false)
            AppLogger.warn("BackgroundNetworkHolder start failed", e)
        }
    }
}
