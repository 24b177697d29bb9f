/*
 * Holds TURN login details, relay URLs and an absolute expiry in epoch seconds, built and stored
 * by LicenseManager.
 */
package app.data.session

data class TurnCredentials(
    val turnUsername: String,
    val turnPassword: String,
    val turnUrls: List<String>,
    val stunUrls: List<String>,
    val expiresAtEpochSec: Long,
    val appUsername: String
) {
    /**
     * Requires a non-blank login and more than 60 seconds left, so an expiry of 1060 at now 1000
     * is already invalid.
     */
    fun isValid(): Boolean {
        val now = System.currentTimeMillis() / 1000
        return !turnUsername.isBlank() && !turnPassword.isBlank() &&
                expiresAtEpochSec > now + 60
    }
}
