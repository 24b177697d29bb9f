package app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.logging.AppLogger
import app.network.Endpoints
import org.json.JSONObject

/**
 * Preverja `version.json` na strežniku in novejšo različico objavi v stanje pasice.
 */
class UpdateChecker(
    val context: Context,
) {
    private val prefs by lazy { context.getSharedPreferences("app_update", Context.MODE_PRIVATE) }

    private val updateState = MutableStateFlow<AppUpdateInfo?>(null)
    val updates: StateFlow<AppUpdateInfo?> = updateState.asStateFlow()

    private var cachedInfo: AppUpdateInfo? = null

    /** The last update APK downloaded and checked (UpdateDownloadCoroutine), ready to install. */
    var cacheFile: File? = null

    /**
     * Vrne [AppUpdateInfo], ko je na voljo novejša različica, o kateri uporabnik še ni bil obveščen;
     * sicer null. V [CHECK_INTERVAL_MS] od zadnjega preverjanja uporabi shranjeno informacijo, če obstaja.
     */
    fun checkForUpdate(): AppUpdateInfo? {
        val now = System.currentTimeMillis()
        val lastCheck = prefs.getLong(KEY_LAST_CHECK_MS, 0L)
        val info = try {
            // If the clock is set back, the difference is negative, which counts as being inside
            // the interval.
            if (now - lastCheck < CHECK_INTERVAL_MS) {
                // cachedInfo lives only in memory. Inside the interval with nothing cached, this
                // fetches anyway and restarts the interval.
                cachedInfo ?: run { prefs.edit().putLong(KEY_LAST_CHECK_MS, now).apply(); fetchRemoteInfo() }
            } else {
                // The timestamp is saved before fetching, so a failed fetch still delays the next
                // attempt by a full interval.
                prefs.edit().putLong(KEY_LAST_CHECK_MS, now).apply()
                fetchRemoteInfo()
            }
        } catch (e: Exception) {
            // Any network, HTTP, parse or validation failure is logged and reported as no update.
            AppLogger.logError("quiet update check", emptyArray(), e)
            null
        }

        if (info == null) return null

        // Osveži stanje pasice.
        updateBanner(info)

        if (!isNewerThanInstalled(info)) return null

        // O isti različici obvestimo le enkrat.
        val lastNotified = prefs.getLong(KEY_NOTIFIED_VERSION_CODE, 0L)
        // validate keeps versionCode above 0, so the default 0 never matches.
        if (lastNotified == info.versionCode) return null

        // Recorded before returning, so each versionCode is returned at most once.
        prefs.edit().putLong(KEY_NOTIFIED_VERSION_CODE, info.versionCode).apply()
        return info
    }

    /**
     * Prenese + validira version.json.
     */
    internal fun fetchRemoteInfo(): AppUpdateInfo {
        val url = URL(Endpoints.url(VERSION_JSON_URL))
        val conn = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = UPDATE_CHECK_TIMEOUT_MS
            readTimeout = UPDATE_CHECK_TIMEOUT_MS
            instanceFollowRedirects = true
            requestMethod = "GET"
        }

        try {
            val code = conn.responseCode
            // Non-2xx responses throw, and checkForUpdate turns that into null.
            if (code !in 200..299) {
                throw IllegalStateException("version.json HTTP $code")
            }
            val raw = conn.inputStream.bufferedReader().use { it.readText() }
            val info = parseLenient(raw)
            // Cached only after parsing and validation succeeded.
            cachedInfo = info

            updateBanner(info)
            return info
        } finally {
            conn.disconnect()
        }
    }

    private fun parseLenient(raw: String): AppUpdateInfo {
        val trimmed = raw.trim().let {
            // Odstrani BOM, če je.
            it.removePrefix("\uFEFF")
        }

        // Najprej strogo razčlenjevanje, ob napaki reševanje z regularnimi izrazi.
        return try {
            val obj = JSONObject(trimmed)
            // Missing fields fall back: versionCode 0 is rejected by validate, a blank name
            // becomes "?" and a blank apkUrl becomes DEFAULT_APK_URL. sha256 keeps only hex
            // digits, lowercased, so "AB:cd" gives "abcd".
            AppUpdateInfo(
                versionCode = obj.optLong("versionCode", 0L),
                versionName = obj.optString("versionName").let { if (it.isBlank()) "?" else it },
                apkUrl      = obj.optString("apkUrl")
                    .let { if (it.isBlank()) DEFAULT_APK_URL else it },
                sha256      = obj.optString("sha256").replace(Regex("[^0-9a-fA-F]"), "").lowercase(),
                notes       = obj.optString("notes"),
            ).also { validate(it) }
        } catch (e: Exception) {
            // Also reached when strict parsing worked but validate rejected the result. The
            // salvaged result is validated again.
            AppLogger.log("version.json strict parse failed – salvage (${e.message})")
            // Only unsigned digits match, so a quoted or negative versionCode becomes 0 and is
            // rejected.
            val code = Regex("\"versionCode\"\\s*:\\s*(\\d+)").find(trimmed)
                ?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            // Salvaged strings are taken raw: escapes are not decoded, and a value ends at the
            // first quote.
            val name = Regex("\"versionName\"\\s*:\\s*\"([^\"]*)\"").find(trimmed)
                ?.groupValues?.get(1)?.takeIf { !it.isBlank() } ?: "?"
            val url  = Regex("\"apkUrl\"\\s*:\\s*\"([^\"]+)\"").find(trimmed)
                ?.groupValues?.get(1)?.takeIf { !it.isBlank() } ?: DEFAULT_APK_URL
            // No closing quote is required, and whitespace is dropped, so "AB 12\n" gives "ab12".
            val sha  = Regex("\"sha256\"\\s*:\\s*\"([0-9a-fA-F\\s\\r\\n]*)").find(trimmed)
                ?.groupValues?.get(1)?.replace(Regex("[^0-9a-fA-F]"), "")?.lowercase().orEmpty()
            val notes = Regex("\"notes\"\\s*:\\s*\"([^\"]*)\"").find(trimmed)
                ?.groupValues?.get(1).orEmpty()
            val salvaged = AppUpdateInfo(code, name, url, sha, notes)
            validate(salvaged)
            salvaged
        }
    }

    private fun validate(info: AppUpdateInfo) {
        if (info.versionCode <= 0) throw IllegalStateException("version.json missing versionCode")
        if (!info.apkUrl.startsWith("https://")) throw IllegalStateException("apkUrl must be https")
    }

    /** `true` samo ko je daljni `versionCode` strogo višanje od nameščenoga code. */
    fun isNewerThanInstalled(info: AppUpdateInfo): Boolean =
        info.versionCode > context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /** Objavi [info] v stanje pasice, če je novejša in je uporabnik ni skril. */
    private fun updateBanner(info: AppUpdateInfo) {
        if (!isNewerThanInstalled(info)) { updateState.value = null; return }
        // Hiding matches one versionCode exactly, so a newer release shows the banner again.
        if (prefs.getLong(KEY_HIDDEN_BANNER_VERSION_CODE, 0L) == info.versionCode) {
            updateState.value = null
            return
        }
        updateState.value = info
    }

    /**
     * The Install button (InviteContentLambda 2): while this app may not install packages it opens
     * the system screen that allows it, otherwise it hands [cacheFile] to the package installer.
     */
    fun install() {
        val intent = if (!context.packageManager.canRequestPackageInstalls()) {
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
        } else {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".updates", cacheFile ?: return)
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The banner's dismiss (UpdateBannerAction): hides the banner for the version it shows, so only
     * a newer release shows it again.
     */
    fun hideBanner() {
        val info = updateState.value ?: return
        prefs.edit().putLong(KEY_HIDDEN_BANNER_VERSION_CODE, info.versionCode).apply()
        updateState.value = null
    }

    companion object {
        private const val KEY_LAST_CHECK_MS             = "last_check_ms"
        private const val KEY_NOTIFIED_VERSION_CODE     = "notified_version_code"
        private const val KEY_HIDDEN_BANNER_VERSION_CODE = "hidden_banner_version_code"

        private const val VERSION_JSON_URL = "https://updates.example/files/version.json"
        private const val DEFAULT_APK_URL  = "https://updates.example/files/app.apk"

        // 24 ur
        private const val CHECK_INTERVAL_MS       = 86_400_000L
        /**
         * Applied separately to connecting and to reading.
         */
        private const val UPDATE_CHECK_TIMEOUT_MS = 12_000
    }
}
