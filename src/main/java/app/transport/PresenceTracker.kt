package app.transport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.PowerManager
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The local user's own presence, from the screen state and the app's process lifecycle: ONLINE
 * while the app is in the foreground on an interactive screen, AWAY while the screen is on or a
 * call runs with the app in the background, OFFLINE with the screen off.
 */
class PresenceTracker(val context: Context) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile var started = false
    @Volatile var appForeground = false
    @Volatile var interactive = false
    @Volatile var interactiveSinceMs = 0L
    @Volatile var lastUserInteractionAt = 0L
    @Volatile var inCall = false

    /** Told of every change of [presenceState]. */
    @Volatile var onPresenceChanged: ((PresenceStatus) -> Unit)? = null

    val presenceState = MutableStateFlow(PresenceStatus.OFFLINE)
    val status = presenceState

    val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> interactive = false
                Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> {
                    if (!interactive) interactiveSinceMs = SystemClock.elapsedRealtime()
                    interactive = true
                    lastUserInteractionAt = SystemClock.elapsedRealtime()
                }
            }
            recompute()
        }
    }

    fun isInteractive(): Boolean =
        try {
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
        } catch (_: Exception) {
            true
        }

    fun recomputeInCall(): Boolean =
        try {
            val mode = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode
            mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
        } catch (_: Exception) {
            false
        }

    /** Derives the presence from the flags and publishes it when it changed. */
    fun recompute(): PresenceStatus {
        val next = when {
            appForeground && interactive -> PresenceStatus.ONLINE
            interactive || inCall -> PresenceStatus.AWAY
            else -> PresenceStatus.OFFLINE
        }
        if (presenceState.value != next) {
            presenceState.value = next
            onPresenceChanged?.invoke(next)
        }
        return next
    }
}
