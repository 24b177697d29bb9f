/*
 * Relays ConnectivityManager callbacks to one of several owners, picked by the integer type and
 * reached by casting target. Type 0 pushes a fresh NetworkState into an ActiveNetworkTracker. Type
 * 1 forwards availability and loss to ConnectivityObserver. Type 2 logs and, on loss, clears the
 * process network binding. Type 3 compares current IPs and transport with the monitor's stored
 * lastIps and lastTransport, which all three of its handlers read and update, and calls
 * scheduleRecover with a reason string when they differ. An empty stored value counts as no
 * baseline, so it never reports a change.
 */
package app.network.constraints

import app.bundle.DispatchTask
import app.transport.BackgroundNetworkHolder
import app.transport.NetworkChangeMonitor
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState
import connectivity.ConnectivityObserver
import app.logging.AppLogger
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

/**
 * One network callback shared by several owners; [type] tells what [target] is:
 * 0 = [ActiveNetworkTracker], 1 = [ConnectivityObserver], 2 = [BackgroundNetworkHolder],
 * any other value = [NetworkChangeMonitor].
 */
class NetworkCallbackWrapper(val target: Any, val type: Int) : ConnectivityManager.NetworkCallback() {

    public override fun onAvailable(network: Network) {
        when (type) {
            1 -> ConnectivityObserver.onConnectivityChange(target as ConnectivityObserver, network, true)
            2 -> AppLogger.instance.debug("BackgroundNetworkHolder available " + network)
            3 -> {
                val monitor = target as NetworkChangeMonitor
                // getAndSet marks the monitor online and returns the previous flag, so wasOnline
                // is false only if something had cleared it before this call.
                val wasOnline = monitor.isOnline.getAndSet(true)
                val currentIps = monitor.currentIps()
                val last = monitor.lastIps.get()
                val transport = monitor.transportType()
                val lastTransport = monitor.lastTransport.get()

                val ipChanged = last.isNotEmpty() && last != currentIps
                val transportChanged = lastTransport.isNotEmpty() && lastTransport != transport

                // The baselines are stored before the early return, so later callbacks compare
                // against this network even when nothing is scheduled.
                monitor.lastIps.set(currentIps)
                monitor.lastTransport.set(transport)

                AppLogger.instance.info(
                    "Network available wasDown=" + !wasOnline + " ipChanged=" + ipChanged +
                        " transportChanged=" + transportChanged +
                        " transport=" + transport + " ips=" + currentIps
                )

                // The monitor was already online and neither IPs nor transport moved, so only the
                // log line is kept.
                if (wasOnline && !ipChanged && !transportChanged) return

                NetworkChangeMonitor.scheduleRecover(
                    monitor,
                    when {
                        // Transport change outranks IP change, which outranks back-online;
                        // lastTransport A and transport B give "transport-A-to-B".
                        transportChanged -> "transport-$lastTransport-to-$transport"
                        ipChanged -> "ip-change"
                        else -> "back-online"
                    }
                )
            }
            else -> super.onAvailable(network)
        }
    }


    final override fun onLost(network: Network) {
        when (type) {
            0 -> {
                // The whole active state is re-read rather than assumed offline, so another
                // network that is still active is reflected.
                Logger.get().debug(NetworkStateUtils.TAG, "Network connection lost")
                val tracker = target as ActiveNetworkTracker
                tracker.updateState(NetworkStateUtils.getActiveNetworkState(tracker.connectivityManager))
            }
            1 -> ConnectivityObserver.onConnectivityChange(target as ConnectivityObserver, network, false)
            2 -> {
                AppLogger.instance.debug("BackgroundNetworkHolder lost " + network)
                // Passing null removes the process-wide network binding; any exception is
                // swallowed so it cannot escape the callback.
                try {
                    (target as BackgroundNetworkHolder).connectivityManager.bindProcessToNetwork(null)
                } catch (e: Exception) {
                    // ignored
                }
            }
            else -> {
                // Every type other than 0, 1 and 2 lands here, type 3 included; DispatchTask with
                // code 25 runs on the monitor's main handler after 5000 ms.
                val monitor = target as NetworkChangeMonitor
                monitor.mainHandler.postDelayed(DispatchTask(monitor, 25), 5000L)
            }
        }
    }

    public override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        when (type) {
            0 -> {
                Logger.get().debug(NetworkStateUtils.TAG, "Network capabilities changed: " + networkCapabilities)
                // 12 = internet, 16 = validated, 11 = not metered, 18 = not roaming
                val state = NetworkState(
                    networkCapabilities.hasCapability(12),
                    networkCapabilities.hasCapability(16),
                    !networkCapabilities.hasCapability(11),
                    networkCapabilities.hasCapability(18)
                )
                (target as ActiveNetworkTracker).updateState(state)
            }
            3 -> {
                val nm = target as NetworkChangeMonitor

                val currentIps = nm.currentIps()
                val transport = nm.transportType()
                val last = nm.lastIps.get()
                val lastTransport = nm.lastTransport.get()

                // The first capabilities callback with no baseline only seeds both values and
                // reports nothing.
                if (last.isEmpty() && lastTransport.isEmpty()) {
                    nm.lastIps.set(currentIps)
                    nm.lastTransport.set(transport)
                    return
                }

                val ipChanged = last.isNotEmpty() && last != currentIps
                val transportChanged = lastTransport.isNotEmpty() && lastTransport != transport
                // When nothing changed the baselines are left as they are.
                if (!ipChanged && !transportChanged) return

                nm.lastIps.set(currentIps)
                nm.lastTransport.set(transport)

                AppLogger.instance.info(
                    "Network caps: ipChanged=$ipChanged transport $lastTransport→$transport " +
                        "ips $last→$currentIps"
                )

                // Transport change takes precedence over an IP change when picking the reason.
                val reason = if (transportChanged) "transport-caps" else "ip-change-caps"
                NetworkChangeMonitor.scheduleRecover(nm, reason)
            }
            else -> super.onCapabilitiesChanged(network, networkCapabilities)
        }
    }

    override fun onLinkPropertiesChanged(
        network: Network,
        linkProperties: LinkProperties
    ) {
        when (type) {
            3 -> {
                val nm = target as NetworkChangeMonitor
                val currentIps = nm.currentIps()
                val last = nm.lastIps.get()
                // Only IPs are compared here and lastTransport is never touched; an empty baseline
                // stays empty until onAvailable or onCapabilitiesChanged seeds it.
                if (last.isNotEmpty() && last != currentIps) {
                    nm.lastIps.set(currentIps)
                    AppLogger.instance.info("Network link: IP changed $last → $currentIps")
                    NetworkChangeMonitor.scheduleRecover(nm, "ip-change-link")
                }
            }
            else -> super.onLinkPropertiesChanged(network, linkProperties)
        }
    }
}
