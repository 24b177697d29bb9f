package app.update

/**
 * Opisuje najnovejši objavljeni release iz version.json.
 */
data class AppUpdateInfo(
    /** Primerja se z [android.content.pm.PackageInfo.getLongVersionCode] nameščenega paketa. */
    val versionCode: Long,
    /** Prikazno ime različice; "?", če manjka. */
    val versionName: String,
    /** HTTPS URL do APK-ja. */
    val apkUrl: String,
    /** Lowercase hex SHA-256 APK-ja. */
    val sha256: String,
    val notes: String,
)
