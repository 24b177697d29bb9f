package app.security

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.chat2.SettingsViewModel
import app.chat2.securityKeyToggle
import kotlinx.coroutines.launch

/**
 * The "Lock messages with security key" switch: runs securityKeyToggle in the ViewModel's
 * scope. The key prompt needs an activity, so without one the switch does nothing.
 */
class SecurityKeyToggle(
    private val activity: FragmentActivity?,
    private val kind: Int,
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enable: Boolean) {
        val host = activity ?: return
        viewModel.viewModelScope.launch { viewModel.securityKeyToggle(enable, host) }
    }
}
