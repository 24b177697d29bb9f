/*
 * Builds a WorkManager NetworkState for the active network: connected and not-roaming come from
 * activeNetworkInfo, validated from the network's capabilities, and metered from the manager, with
 * TAG as the shared log tag.
 */
package app.network.constraints

import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkStateUtils {

    val TAG: String = Logger.tagWithPrefix("NetworkStateTracker")

    fun getActiveNetworkState(connectivityManager: ConnectivityManager): NetworkState {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        var networkCapabilities: NetworkCapabilities? = null
        var isValidated = false
        // A SecurityException from the capabilities lookup is logged and leaves isValidated false;
        // the other three fields are still computed.
        try {
            val activeNetwork = connectivityManager.activeNetwork
            networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            // 16 = validated
            isValidated = networkCapabilities?.hasCapability(16) == true
        } catch (e: SecurityException) {
            Logger.get().error(TAG, "Unable to validate active network", e)
        }
        val isActiveNetworkMetered = connectivityManager.isActiveNetworkMetered
        // A missing network info counts as roaming, so isNotRoaming is false.
        val isNotRoaming = if (activeNetworkInfo == null || activeNetworkInfo.isRoaming) false else true
        return NetworkState(isConnected, isValidated, isActiveNetworkMetered, isNotRoaming)
    }
}
