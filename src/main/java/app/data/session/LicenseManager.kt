/*
 * Stores a license (username and key) and the TURN/STUN relay credentials it unlocks, all in one
 * private SharedPreferences file. fetchCredentials posts the trimmed username and key with the
 * device and user ids, and on success saves the key, the relay credentials and the license end
 * date, then republishes status. ensureTurnCredentials returns the cached credentials while they
 * are valid, bound to the current user id and more than six hours from expiry, and otherwise
 * refetches with the stored key. getLicenseStatus rebuilds a LicenseStatus from stored values, and
 * the status flow carries the latest one to observers.
 */
package app.data.session

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import app.network.Endpoints
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

class LicenseManager(private val appContext: Context) {

    /**
     * Holds license_username, license_key, device_id, bound_chat_user_id, the turn_* and stun_urls
     * values and license_valid_until_epoch, all written by the methods below.
     */
    val prefs: SharedPreferences =
        appContext.getSharedPreferences("osmi_license_prefs", Context.MODE_PRIVATE)

    /**
     * Calls on this client block the thread, so fetchCredentials runs them inside
     * withContext(Dispatchers.IO).
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Seeded by reading prefs during construction, so prefs must stay declared above this line;
     * getLicenseStatus does not touch _turnHostState, which is still unset at this point.
     */
    val _status = MutableStateFlow(getLicenseStatus())
    val status: StateFlow<LicenseStatus> = _status.asStateFlow()

    init {
        // Written on every construction and overwrites any earlier value; apply persists it
        // asynchronously.
        prefs.edit().putString("turn_host", "turn2.service.example").apply()
    }

    /** App user id from the user_profile preferences; empty when unavailable. */
    fun getUserId(): String {
        return try {
            appContext.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                .getString("user_id", "") ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * The first call generates and persists an id, and later calls return the stored one until the
     * prefs are cleared.
     */
    fun getDeviceId(): String {
        var id = prefs.getString("device_id", null) ?: ""
        // Persist stable android_id when available, else a random UUID
        if (id.isBlank()) {
            id = try {
                val androidId = Settings.Secure.getString(
                    appContext.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                // ANDROID_ID is used only when it is non-null, non-blank and differs from the one
                // excluded constant; otherwise a random UUID is used.
                if (androidId != null && !androidId.isBlank() &&
                    androidId != "9774d56d682e549c"
                ) {
                    androidId
                } else {
                    UUID.randomUUID().toString()
                }
            } catch (_: Exception) {
                UUID.randomUUID().toString()
            }
            // apply writes to disk later, but the in-memory prefs hold the value at once, so a
            // second call in the same process returns the same id.
            prefs.edit().putString("device_id", id).apply()
        }
        return id
    }

    /**
     * Every failure ends as Result.failure and also updates _status: a server rejection publishes
     * a fresh inactive status with the server's error, and a thrown exception keeps the stored
     * status but sets lastError.
     */
    suspend fun fetchCredentials(
        username: String,
        licenseKey: String
    ): Result<TurnCredentials> = withContext(Dispatchers.IO) {
        return@withContext try {
            val cleanUser = username.trim()
            val cleanKey = licenseKey.trim()
            // Blank input fails before any network call and leaves _status unchanged.
            if (cleanUser.isEmpty() || cleanKey.isEmpty()) {
                return@withContext Result.failure(IllegalArgumentException("Username and license key required"))
            }

            val body = JSONObject()
                .put("username", cleanUser)
                .put("license_key", cleanKey)
                .put("device_id", getDeviceId())
                .put("user_id", getUserId())
                .toString()
                .toRequestBody(JSON_MEDIA_TYPE)

            val request = Request.Builder()
                .url(Endpoints.url("https://service.example/chat/api/turn-credentials.php"))
                .post(body)
                .header("Content-Type", "application/json")
                .build()

            // use closes the response on every exit from this block, including the early return
            // below.
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // An empty or non-JSON body becomes an empty object, so the check below then fails
                // because ok is missing.
                val json = try {
                    JSONObject(text)
                } catch (_: Exception) {
                    JSONObject()
                }

                // Both a 2xx code and ok=true are required. The error text comes from error, then
                // message, then the code; a 500 whose body has neither field gives "HTTP 500".
                if (!response.isSuccessful || !json.optBoolean("ok", false)) {
                    val err = json.optString("error").ifBlank {
                        json.optString("message").ifBlank { "HTTP ${response.code}" }
                    }
                    // hasKey is true because a key was just sent, even though nothing has been
                    // stored yet.
                    _status.value = LicenseStatus(
                        username = cleanUser,
                        hasKey = true,
                        active = false,
                        expiresAtEpochSec = null,
                        lastError = err,
                        isTrial = false
                    )
                    return@withContext Result.failure(IllegalStateException(err))
                }

                // The username and key are stored only after the server accepts them, so a
                // rejected key never replaces a stored one.
                prefs.edit()
                    .putString("license_username", cleanUser)
                    .putString("license_key", cleanKey)
                    .apply()

                // Binding the current user id lets ensureTurnCredentials refetch when a different
                // user id appears.
                prefs.edit()
                    .putString("bound_chat_user_id", getUserId())
                    .apply()

                val creds = buildTurnCredentials(json, cleanUser)
                saveTurnCredentials(creds)
                saveLicenseValidUntil(json)

                // Read back from prefs; the in-memory prefs already hold the values that apply
                // wrote above.
                _status.value = getLicenseStatus()
                AppLogger.e(
                    "License activated for $cleanUser licenseUntil=${prefs.getLong(
                        "license_valid_until_epoch",
                        0
                    )} turnUntil=${creds.expiresAtEpochSec}"
                )
                Result.success(creds)
            }
        } catch (e: Exception) {
            // Only thrown exceptions, such as network or JSON errors, reach this block; the early
            // returns above do not pass through it.
            AppLogger.d("License activate failed", e)
            val current = getLicenseStatus()
            _status.value = current.copy(lastError = e.message)
            Result.failure(e)
        }
    }

    /**
     * Returns null when the cache cannot be used and no username or key is stored, and also when
     * the fetch fails, because getOrNull discards the error.
     */
    suspend fun ensureTurnCredentials(force: Boolean): TurnCredentials? =
        withContext(Dispatchers.IO) {
            val cached = loadTurnCredentials()
            val userId = getUserId()
            val boundUserId = prefs.getString("bound_chat_user_id", "") ?: ""

            // A forced call, a blank user id, or a missing or invalid cache skips straight to
            // refetching.
            if (!force && cached != null && cached.isValid() && !userId.isBlank()) {
                // Refresh when near expiry
                val refreshAt = cached.expiresAtEpochSec - 6 * 3600
                if (boundUserId == userId && System.currentTimeMillis() / 1000 < refreshAt) {
                    _status.value = getLicenseStatus()
                    return@withContext cached
                }
            }

            val username = prefs.getString("license_username", "") ?: ""
            val licenseKey = getLicenseKey()
            if (username.isBlank() || licenseKey.isBlank()) {
                _status.value = getLicenseStatus()
                return@withContext null
            }

            // fetchCredentials sets _status itself on both success and failure.
            fetchCredentials(username, licenseKey).getOrNull()
        }

    /** True when cached TURN credentials exist and are still valid. */
    fun hasValidTurnCredentials(): Boolean {
        return loadTurnCredentials()?.isValid() == true
    }

    fun getLicenseKey(): String = prefs.getString("license_key", "") ?: ""

    /**
     * Returns null when the username or password is missing or blank, or when the expiry fails
     * isValid; a URL list falls back to its defaults when it is absent, blank, unparsable or
     * empty.
     */
    fun loadTurnCredentials(): TurnCredentials? {
        val username = prefs.getString("turn_username", null) ?: return null
        val password = prefs.getString("turn_password", null) ?: return null
        // Defaults to 0 when never saved, which makes isValid false.
        val expires = prefs.getLong("turn_expires", 0)
        if (username.isBlank() || password.isBlank()) return null

        val turnUrls = prefs.getString("turn_urls", null)
            ?.takeIf { !it.isBlank() }
            ?.let {
                try {
                    parseUrlList(JSONArray(it))
                } catch (_: Exception) {
                    null
                }
            }
            .orEmpty()
            .ifEmpty { DEFAULT_TURN_URLS }
        val stunUrls = prefs.getString("stun_urls", null)
            ?.takeIf { !it.isBlank() }
            ?.let {
                try {
                    parseUrlList(JSONArray(it))
                } catch (_: Exception) {
                    null
                }
            }
            .orEmpty()
            .ifEmpty { DEFAULT_STUN_URLS }

        val creds = TurnCredentials(
            turnUsername = username,
            turnPassword = password,
            turnUrls = turnUrls,
            stunUrls = stunUrls,
            expiresAtEpochSec = expires,
            appUsername = prefs.getString("license_username", "") ?: ""
        )
        return creds.takeIf { it.isValid() }
    }

    /** Builds TURN URLs on the configured TURN host; [raw] is not used. */
    fun turnUrlsFor(raw: List<String>): List<String> {
        val host = _turnHostState.value
        return listOf(
            "turn:$host:3478?transport=udp",
            "turn:$host:3478?transport=tcp"
        )
    }

    /**
     * active is true only when stored credentials pass isValid, and lastError is always null here,
     * so errors are seen only through the statuses fetchCredentials publishes.
     */
    fun getLicenseStatus(): LicenseStatus {
        val username = prefs.getString("license_username", "") ?: ""
        val key = getLicenseKey()
        val creds = loadTurnCredentials()
        // Expiry is reported only when a key or valid TURN credentials exist.
        val explicitExpiry = prefs.getLong("license_valid_until_epoch", -1L)

        return LicenseStatus(
            username = username,
            hasKey = !key.isBlank(),
            active = creds != null && creds.isValid(),
            expiresAtEpochSec = if ((!getLicenseKey().isBlank()) || hasValidTurnCredentials()) {
                explicitExpiry.takeIf { it >= 0 }
            } else null,
            lastError = null,
            isTrial = false
        )
    }

    /**
     * Private and never reassigned in this class, so turnHost always emits this one host.
     */
    private val _turnHostState = MutableStateFlow("turn2.service.example")
    val turnHost: StateFlow<String> = _turnHostState.asStateFlow()

    /**
     * URL lists are stored as JSON array strings, the format loadTurnCredentials parses back.
     */
    private fun saveTurnCredentials(creds: TurnCredentials) {
        prefs.edit()
            .putString("turn_username", creds.turnUsername)
            .putString("turn_password", creds.turnPassword)
            .putLong("turn_expires", creds.expiresAtEpochSec)
            .putString("turn_urls", JSONArray(creds.turnUrls).toString())
            .putString("stun_urls", JSONArray(creds.stunUrls).toString())
            .apply()
    }

    /**
     * Stores license_valid_until as epoch seconds; 0 when it is absent, "null", "0" or unparsable.
     */
    private fun saveLicenseValidUntil(json: JSONObject) {
        val raw = json.optString("license_valid_until").trim()
        if (raw.isEmpty() || raw.equals("null", ignoreCase = true) || raw == "0") {
            prefs.edit().putLong("license_valid_until_epoch", 0).apply()
            return
        }

        val number = raw.toLongOrNull()
        val epoch = when {
            number != null -> {
                // Values above 10^10 are treated as milliseconds, so 1700000000000 becomes
                // 1700000000; smaller numbers are used as seconds.
                if (number > 10_000_000_000L) number / 1000 else number
            }
            else -> {
                try {
                    val iso = when {
                        // A 10-character value is treated as a bare date, so 2030-01-31 becomes
                        // 2030-01-31T23:59:59Z, the end of that UTC day.
                        raw.length == 10 -> "${raw}T23:59:59Z"
                        // A date-time with no offset, such as 2030-01-31T10:00:00, is read as UTC
                        // by appending Z.
                        !raw.endsWith("Z") && !raw.contains("+") && raw.contains("T") -> "${raw}Z"
                        else -> raw
                    }
                    Instant.parse(iso).epochSecond
                } catch (_: Exception) {
                    // Fallback: the first 10 characters are parsed as a yyyy-MM-dd date at UTC
                    // midnight, so "2030-01-31 10:00" yields the start of that day; anything else
                    // stores 0.
                    try {
                        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                            timeZone = TimeZone.getTimeZone("UTC")
                        }
                        (fmt.parse(raw.take(10))?.time ?: 0L) / 1000
                    } catch (_: Exception) {
                        0L
                    }
                }
            }
        }
        prefs.edit().putLong("license_valid_until_epoch", epoch).apply()
    }

    private fun buildTurnCredentials(json: JSONObject, username: String): TurnCredentials {
        // A positive expires_at is used as absolute epoch seconds; otherwise the expiry is now
        // plus ttl_seconds, which defaults to one day. At now 1000000 with ttl_seconds 3600, the
        // result is 1003600.
        val expiresAt = json.optLong("expires_at", 0).let { epoch ->
            when {
                epoch > 0 -> epoch
                else -> {
                    val now = System.currentTimeMillis() / 1000
                    json.optLong("ttl_seconds", 86400) + now
                }
            }
        }

        // A missing username or password becomes an empty string, and the result then fails
        // isValid.
        return TurnCredentials(
            turnUsername = json.optString("username"),
            turnPassword = json.optString("password"),
            turnUrls = parseUrlList(json.optJSONArray("turn_urls")).ifEmpty { DEFAULT_TURN_URLS },
            stunUrls = parseUrlList(json.optJSONArray("stun_urls")).ifEmpty { DEFAULT_STUN_URLS },
            expiresAtEpochSec = expiresAt,
            appUsername = json.optString("app_username", username)
        )
    }

    private fun parseUrlList(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        // Entries keep the array's order; a null array gives an empty list, which callers replace
        // with the defaults.
        return (0 until array.length()).map { array.getString(it) }
    }

    companion object {
        @JvmField
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Both default lists are used wherever a stored or received URL list is empty.
         */
        @JvmField
        val DEFAULT_TURN_URLS: List<String> = listOf(
            "turn:turn2.service.example:3478?transport=udp",
            "turn:turn2.service.example:3478?transport=tcp"
        )

        @JvmField
        val DEFAULT_STUN_URLS: List<String> = listOf("stun:stun.service.example:3478")
    }
}
