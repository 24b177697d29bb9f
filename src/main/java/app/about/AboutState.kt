package app.about

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** What the about screen shows: the app's name and installed version, read by [load]. */
object AboutState {
    private val state = MutableStateFlow<String?>(null)
    val shareState = state.asStateFlow()

    fun load(context: Context) {
        state.value = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val name = context.applicationInfo.loadLabel(context.packageManager).toString()
            "$name ${info.versionName ?: "?"} (${info.longVersionCode})"
        } catch (e: Exception) {
            null
        }
    }
}
