package app.data.session

/**
 * Snapshot of license state published through LicenseManager.status; expiresAtEpochSec is null
 * when no expiry is reported.
 */
data class LicenseStatus(
    val username: String,
    val hasKey: Boolean,
    val active: Boolean,
    val expiresAtEpochSec: Long?,
    val lastError: String?,
    val isTrial: Boolean
)
