/*
 * Holds transport settings in a private SharedPreferences file and mirrors each one in a read-only
 * StateFlow. Each flow is seeded from its stored value at construction. The defaults are: data
 * channel and FCM wake on, nearby Bluetooth and diagnostic upload-all off, and upload mode "none".
 * Only the data-channel setting has a setter, which persists the value and then updates its flow.
 */
package app.transport

import android.content.Context
import android.content.SharedPreferences
import app.logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TransportPrefs(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("transport_prefs", Context.MODE_PRIVATE)

    /**
     * init comes before the flow properties in declaration order, so the diagnostic flows below
     * are seeded from the values it writes. commit writes synchronously before construction
     * continues.
     */
    init {
        // One-time reset of the diagnostic upload settings.
        if (!prefs.getBoolean("diag_quiet_v345", false)) {
            prefs.edit()
                .putString("diag_upload_mode", "none")
                .putBoolean("diag_upload_all", false)
                .putBoolean("diag_quiet_v345", true)
                .commit()
        }
    }

    val dataChannelEnabledState = MutableStateFlow(prefs.getBoolean("data_channel_enabled", true))
    val dataChannelEnabled = dataChannelEnabledState.asStateFlow()

    val nearbyBluetoothEnabledState = MutableStateFlow(prefs.getBoolean("nearby_bluetooth_enabled", false))
    val nearbyBluetoothEnabled = nearbyBluetoothEnabledState.asStateFlow()

    val fcmWakeEnabledState = MutableStateFlow(prefs.getBoolean("fcm_wake_enabled", true))
    val fcmWakeEnabled = fcmWakeEnabledState.asStateFlow()

    val diagUploadAllState = MutableStateFlow(prefs.getBoolean("diag_upload_all", false))
    val diagUploadAll = diagUploadAllState.asStateFlow()

    val diagUploadModeState = MutableStateFlow(prefs.getString("diag_upload_mode", "none") ?: "none")
    val diagUploadMode = diagUploadModeState.asStateFlow()

    fun isDataChannelEnabled(): Boolean = dataChannelEnabledState.value

    fun isFcmWakeEnabled(): Boolean = fcmWakeEnabledState.value

    fun isNearbyBluetoothEnabled(): Boolean = nearbyBluetoothEnabledState.value

    fun setDataChannelEnabled(enabled: Boolean) {
        // apply persists in the background, while the flow is updated right away, so observers see
        // the new value without waiting for the disk write.
        prefs.edit().putBoolean("data_channel_enabled", enabled).apply()
        dataChannelEnabledState.value = enabled
        AppLogger.debug("Data channel (IP) preference = $enabled")
    }
}
