/*
 * When the data channel preference is on and an identity key exists, starts the transport under a
 * user ID derived from the identity fingerprint; any exception is only logged.
 */
package app.chat2

suspend fun ChatViewModel.ensureTransport() {
        try {
            if (transportManager.transportPreference.isDataChannelEnabled() &&
                fidoKeyManager.hasIdentityKey()) {
                // A failed fingerprint read returns quietly, without starting the transport or
                // logging.
                val fingerprint = fidoKeyManager.getIdentityFingerprint().getOrNull() ?: return
                // Spaces are removed and the first 12 characters lowercased, so "AB CD EF 01 23
                // 45" becomes "user-abcdef012345".
                val localUserId = "user-" + fingerprint.replace(" ", "").take(12).lowercase(java.util.Locale.ROOT)
                transportManager.startIfNeeded(localUserId)
                app.logging.AppLogger.logger.e("Chat open: transport ensureStarted (data channel ON)")
            } else {
                app.logging.AppLogger.logger.e("Chat open: data channel OFF \u2013 not starting transport")
            }
        } catch (e: Exception) {
            app.logging.AppLogger.logger.i("Could not ensure transport on chat open", e)
        }
    }
