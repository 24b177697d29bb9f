/*
 * Creates identity keys if none exist, then publishes the encoded key, fingerprint and derived
 * user ID to resultState as MyIdentity. It then announces status and starts the transport under
 * that ID. Failures are only logged.
 */
package app.chat2

internal suspend fun PairingViewModel2.prepareIdentity() {
        try {
            val hadIdentityBefore = app.data.keys.MessageLockManager.hasIdentityKey(fidoKeyManager)
            if (!hadIdentityBefore) {
                app.data.keys.MessageLockManager.ensureIdentityKeys(fidoKeyManager)
            }
            // getOrThrow sends a failed key read to the catch, so resultState stays unchanged and
            // the transport is not started.
            val encodedKey = app.data.keys.MessageLockManager.getIdentityBase64(fidoKeyManager).getOrThrow()
            val fingerprint = app.data.keys.MessageLockManager.getIdentityFingerprint(fidoKeyManager).getOrThrow()
            val localUserId = "user-" + fingerprint.replace(" ", "").take(12).lowercase(java.util.Locale.ROOT)
            resultState.value = MyIdentity(encodedKey, fingerprint, localUserId)
            transportManager.publishStatus(true)
            transportManager.startTransport(localUserId)
            app.logging.AppLogger.logger.e("Nearby started with localUserId=$localUserId")
        } catch (e: Exception) {
            app.logging.AppLogger.logger.d("Failed to prepare identity", e)
        }
    }
