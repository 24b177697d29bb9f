/*
 * Runs startup prompts: on API 33 and above it requests notification permission if not granted,
 * then pauses briefly and raises the battery prompt flag when the app is not exempt from battery
 * optimizations and the stored prompt version is older than the installed version code.
 */
package app.contacts.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.compose.runtime.MutableState
import app.chat2.ChatListViewModel
import kotlinx.coroutines.delay

class StartupPromptTask(
    private val context: Context,
    private val permissionRequester: ActivityResultLauncher<String>,
    private val chatListViewModel: ChatListViewModel,
    private val batteryPromptState: MutableState<Boolean?>,
) {
    suspend fun run() {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissionRequester.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // launch only starts the permission request, so this 400 ms pause does not wait for the
        // user's answer.
        delay(400)
        val ctx = chatListViewModel.appContext
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager
        if (pm != null && !pm.isIgnoringBatteryOptimizations(ctx.packageName)) {
            val pkgName = ctx.packageName
            val appUpdateVersion =
                try {
                    ctx.packageManager.getPackageInfo(pkgName, 0).longVersionCode.toInt()
                } catch (_: Exception) {
                    // A failed lookup yields 0, and because the stored value also defaults to 0
                    // and the comparison is strict, no prompt is raised.
                    0
                }
            // Prompt again only once per newer app version
            val lastPromptVersion = chatListViewModel.transportPreference.prefs.getInt("battery_prompt_version", 0)
            // For example, stored 5 and installed 7 sets the flag, while 7 and 7 does not.
            if (lastPromptVersion < appUpdateVersion) {
                batteryPromptState.value = true
            }
        }
    }
}
