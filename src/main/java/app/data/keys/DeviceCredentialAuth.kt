package app.data.keys

import android.app.KeyguardManager
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Wrapper around the platform device-credential confirm flow (PIN / pattern /
 * password), using `KeyguardManager.createConfirmDeviceCredentialIntent`.
 *
 * Callers must be on a foreground Activity; the result is delivered via
 * `Activity.onActivityResult` and has to be handed to the continuation held
 * in [pendingCallback].
 */
object DeviceCredentialAuth {

    private const val REQUEST_CONFIRM = 9127

    @JvmField
    val pendingCallback = AtomicReference<CancellableContinuation<Result<Unit>>?>(null)

    /**
     * Shows the system confirm-credential screen. Succeeds without prompting
     * when the device has no secure lock screen.
     */
    suspend fun authenticate(
        activity: FragmentActivity,
        title: String,
        description: String?
    ): Result<Unit> {
        val km = activity.getSystemService(KeyguardManager::class.java)

        // Skip the confirm prompt on devices without a secure lock screen
        // (no PIN/pattern/password set) rather than failing the whole flow.
        if (km == null || !km.isDeviceSecure) return Result.success(Unit)

        @Suppress("DEPRECATION")
        val intent: Intent = km.createConfirmDeviceCredentialIntent(title, description)
            ?: return Result.success(Unit) // treat as pass-through

        return suspendCancellableCoroutine<Result<Unit>> { cont ->
            val previous = pendingCallback.getAndSet(cont)
            // If there was a stale callback from a cancelled flow, fail it so nothing leaks.
            previous?.resume(Result.failure(Exception("Authentication cancelled")))
            try {
                @Suppress("DEPRECATION")
                activity.startActivityForResult(intent, REQUEST_CONFIRM)
            } catch (e: Exception) {
                pendingCallback.compareAndSet(cont, null)
                cont.resume(Result.failure(e))
            }
            cont.invokeOnCancellation { pendingCallback.compareAndSet(cont, null) }
        }
    }
}
