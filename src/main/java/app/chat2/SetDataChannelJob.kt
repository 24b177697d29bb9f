/*
 * Turns the data channel transport on or off. Disabling stops all transports, clears the service's
 * running flag and stops the foreground service. Enabling makes sure identity keys exist and
 * derives a local user id from the fingerprint. It then stores the preference, starts IP transport
 * and its service, and ensures TURN credentials. Exceptions are logged, not rethrown.
 */
package app.chat2

import app.logging.AppLogger
import app.transport.WireFormat

import android.content.Intent
import si.privarex.securechat.transport.TransportForegroundService
import java.util.Locale

internal class SetDataChannelJob(
    private val enabled: Boolean,
    private val session: SettingsViewModel,
) {
    suspend operator fun invoke() {
        try {
            if (!enabled) {
                // stopAll also stores the preference OFF.
                session.transportManager.stopAll()
                TransportForegroundService.running.set(false)
                session.appContext.stopService(Intent(session.appContext, TransportForegroundService::class.java))
                return
            }
            if (!session.fidoKeyManager.hasIdentityKey()) {
                session.fidoKeyManager.ensureIdentityKeys()
            }
            // Without a fingerprint, enabling returns here, before the preference is stored or
            // anything is started.
            val fingerprint = session.fidoKeyManager.getIdentityFingerprint().getOrNull() ?: return
            // For example, fingerprint "AB CD EF 01 23 45 67" loses its spaces, keeps 12
            // characters and is lowercased with Locale.ROOT, giving "user-abcdef012345".
            val localUserId = "user-${fingerprint.replace(" ", "").take(12).lowercase(Locale.ROOT)}"
            session.transportPreference.setDataChannelEnabled(true)
            session.transportManager.startIpTransport(localUserId)
            WireFormat.startTransportService(session.appContext)
            session.turnCredentialRepository.ensureTurnCredentials(false)
        } catch (exception: Exception) {
            AppLogger.instance.error("setDataChannelEnabled", emptyArray(), exception)
        }
    }
}
