/*
 * Turns the security-key message lock on or off and reports each step through fidoKeysState and
 * securityKeyStatus. Enabling registers a key; disabling needs a successful key assertion before
 * the "enabled" preference is cleared.
 */
package app.chat2

import androidx.fragment.app.FragmentActivity

suspend fun SettingsViewModel.securityKeyToggle(enable: Boolean, activity: FragmentActivity) {
    if (enable) {
        securityKeyStatus.value = "Touch YubiKey / NFC…"
        fidoKeyManager.registerMessageLock(activity).fold(
            onSuccess = {
                fidoKeysState.value = true
                securityKeyStatus.value = "Security key registered"
            },
            onFailure = {
                fidoKeysState.value = false
                securityKeyStatus.value = it.message ?: "Key registration failed"
            }
        )
        return
    }
    // When the lock is already off, no key touch is asked for and the switch is just reset to
    // false.
    if (!fidoKeyManager.isEnabled()) {
        fidoKeysState.value = false
        return
    }
    securityKeyStatus.value = "Touch YubiKey to disable lock…"
    // A failed assertion keeps the lock on and sets the switch back to true.
    fidoKeyManager.assertMessageLock(activity).fold(
        onSuccess = {
            fidoKeyManager.prefs.edit().putBoolean("enabled", false).apply()
            fidoKeysState.value = false
            securityKeyStatus.value = "Security key lock off"
        },
        onFailure = {
            fidoKeysState.value = true
            securityKeyStatus.value = it.message ?: "Key required to disable lock"
        }
    )
}
