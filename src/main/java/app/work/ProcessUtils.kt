/*
 * Reports whether the running process is the app's main one. It compares the process name with the
 * configured default process name, or with the application's process name when that is null or
 * empty.
 */
package app.work

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.Logger

object ProcessUtils {
    private val TAG: String = Logger.tagWithPrefix("ProcessUtils")

    @JvmStatic
    fun isMainProcess(context: Context, configuration: Configuration): Boolean {
        val currentProcess: String = Application.getProcessName()
        val isMainProcess = currentProcess == (configuration.defaultProcessName?.takeIf { it.isNotEmpty() }
            ?: context.applicationInfo.processName)
        return isMainProcess
    }
}
