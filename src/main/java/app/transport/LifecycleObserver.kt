/*
 * Passes app foreground and background transitions to one of two targets, chosen by kind. For a
 * ServiceHub, start tells WebRTC the app is in front, clears the launcher badge and launches
 * resume recovery, while stop only reports background. For a PresenceTracker, both callbacks set
 * the foreground flag and interaction time, and start also recomputes inCall. A target whose type
 * does not match kind throws ClassCastException.
 */
package app.transport

import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.logging.AppLogger
import kotlinx.coroutines.launch

// kind 0 observes for a ServiceHub; any other kind observes for a PresenceTracker
class LifecycleObserver(val target: Any, val kind: Int) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val hub = target as ServiceHub
                hub.webRtc.setAppInForeground(true)
                try { hub.notifications.clearLauncherBadge() } catch (_: Exception) {}
                // Launched in the hub's scope, so onStart returns without waiting for recovery's
                // delays.
                hub.scope.launch { hub.resumeRecovery() }
            }
            else -> {
                val pt = target as PresenceTracker
                pt.appForeground = true
                pt.lastUserInteractionAt = SystemClock.elapsedRealtime()
                pt.inCall = pt.recomputeInCall()
                pt.lastUserInteractionAt = SystemClock.elapsedRealtime()
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val hub = target as ServiceHub
                hub.webRtc.setAppInForeground(false)
                AppLogger.d("App background – FGS signaling only, idle PCs released")
            }
            else -> {
                val pt = target as PresenceTracker
                pt.appForeground = false
                pt.lastUserInteractionAt = SystemClock.elapsedRealtime()
            }
        }
    }
}
