/*
 * Manages a device identity key pair and an optional message lock. The identity is a P-256 key
 * generated in the Android Keystore on API 31 and later, using StrongBox when the device has it.
 * When that is not possible, it is a software key pair stored as Base64 in encrypted shared
 * preferences. loadIdentityKey reads the X.509 public key back from either place and caches it.
 * The lock is a FIDO2 credential. Registration and assertion first go through FidoLockActivity via
 * a shared CompletableDeferred, then fall back to Credential Manager public-key requests. The
 * credential id and an enabled flag live in the same encrypted preferences file.
 */
package app.data.keys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.edit
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.fragment.app.FragmentActivity
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.chat.ui.InitialSyncAction
import app.logging.AppLogger
import si.privarex.securechat.auth.FidoLockActivity
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance owns the lazily built keystore, preferences and public-key cache, so separate
 * instances each keep their own cache.
 */
class MessageLockManager(val context: Context) {

    /**
     * Created on first use; only the Credential Manager register and assert methods touch it.
     */
    private val credentialManager: CredentialManager by lazy { CredentialManager.create(context) }

    /**
     * Loaded with a null parameter because AndroidKeyStore needs no input stream. Being lazy, the
     * first access can throw, and every reader of it here wraps that access in try or runCatching.
     */
    val keyStore: KeyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    }

    /**
     * Opened once on first access. Methods that call openEncryptedPrefs() directly build a fresh
     * master key and preferences object for the same file each time instead.
     */
    val prefs by lazy {
        openEncryptedPrefs()
    }

    /**
     * Holds the first public key successfully loaded. Once set, loadIdentityKey returns it without
     * touching the keystore or preferences. It is volatile so a value written on one thread is
     * visible on others.
     */
    @Volatile
    private var cachedPublicKey: ByteArray? = null

    /**
     * True when the keystore alias exists or a software public key is stored. If keystore access
     * throws, only the software check decides.
     */
    fun hasIdentityKey(): Boolean = try {
        when {
            keyStore.containsAlias(IDENTITY_KEY_ALIAS) -> true
            loadSoftwarePublicKey() != null -> true
            else -> false
        }
    } catch (e: Exception) {
        loadSoftwarePublicKey() != null
    }

    /**
     * Returns at once when any identity already loads, including a cached one, so repeated calls
     * do not create new keys.
     */
    fun ensureIdentityKeys() {
        if (loadIdentityKey(IDENTITY_KEY_ALIAS).isSuccess) return
        // PURPOSE_AGREE_KEY exists only from API 31, so older devices go straight to the software
        // key.
        if (Build.VERSION.SDK_INT >= 31) {
            val keystoreOk = runCatching {
                // When the alias exists but could not be read above, getOrThrow fails this block.
                // Control then moves to the software path instead of generating over the existing
                // alias.
                if (keyStore.containsAlias(IDENTITY_KEY_ALIAS)) {
                    return@runCatching loadIdentityKey(IDENTITY_KEY_ALIAS).getOrThrow()
                }
                val hasStrongBox = context.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)
                // The key needs no user authentication, so signing and key agreement run without a
                // prompt. SHA-256 is the only digest allowed for signing.
                val spec = KeyGenParameterSpec.Builder(
                    IDENTITY_KEY_ALIAS,
                    KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY or KeyProperties.PURPOSE_AGREE_KEY
                )
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(false)
                    .setInvalidatedByBiometricEnrollment(true)
                    .apply { if (hasStrongBox) setIsStrongBoxBacked(true) }
                    .build()
                if (hasStrongBox) AppLogger.e("Creating StrongBox-backed key agree=true alias=$IDENTITY_KEY_ALIAS")
                else AppLogger.e("Creating TEE-backed key agree=true alias=$IDENTITY_KEY_ALIAS")
                // With the AndroidKeyStore provider, generateKeyPair stores the pair under the
                // alias, and the private key stays in the keystore. The cache is not filled here;
                // the next loadIdentityKey reads the key from the certificate.
                val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
                kpg.initialize(spec)
                val kp = kpg.generateKeyPair()
                AppLogger.e("Keystore identity created size=${kp.public.encoded.size} agree=true")
                kp.public.encoded
            }
            if (keystoreOk.isSuccess) return
            AppLogger.i("Keystore AGREE key failed – software identity", e = keystoreOk.exceptionOrNull())
        } else {
            AppLogger.e("API ${Build.VERSION.SDK_INT} < 31 – software P-256 identity (tablet / Android 10)")
        }
        // Generates only when no software public key is stored, so an existing pair is never
        // replaced. Both halves are written in one edit. Errors are only logged, so callers learn
        // the outcome from hasIdentityKey or loadIdentityKey.
        runCatching {
            if (loadSoftwarePublicKey() == null) {
                val kpg = KeyPairGenerator.getInstance("EC")
                kpg.initialize(ECGenParameterSpec("secp256r1"))
                val kp = kpg.generateKeyPair()
                openEncryptedPrefs().edit {
                    putString(KEY_PKCS8, Base64.encodeToString(kp.private.encoded, Base64.NO_WRAP))
                    putString(KEY_X509, Base64.encodeToString(kp.public.encoded, Base64.NO_WRAP))
                }
                AppLogger.e("Software P-256 identity created (tablet / API < 31) size=${kp.public.encoded.size}")
            }
        }.onFailure { AppLogger.d("Software identity key failed", e = it) }
    }

    /** The identity public key (X.509), or null when none can be loaded. */
    fun identityKey(): ByteArray? = loadIdentityKey(IDENTITY_KEY_ALIAS).getOrNull()

    /**
     * An X.509 P-256 public key is 91 bytes. URL-safe Base64 without padding or line breaks turns
     * it into 122 characters.
     */
    fun getIdentityBase64(): Result<String> =
        loadIdentityKey(IDENTITY_KEY_ALIAS).map {
            Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }

    /**
     * Applies the companion fingerprintOf to the same bytes that getIdentityBase64 encodes.
     */
    fun getIdentityFingerprint(): Result<String> =
        loadIdentityKey(IDENTITY_KEY_ALIAS).map(::fingerprintOf)

    /**
     * Lookup order is cache, then keystore certificate, then software key. Below API 31 the
     * software key is tried first, so a device on API 29 with a stored pair never opens the
     * keystore. A failed keystore read still falls through to the software key.
     */
    fun loadIdentityKey(alias: String = IDENTITY_KEY_ALIAS): Result<ByteArray> {
        cachedPublicKey?.let { return Result.success(it) }
        if (Build.VERSION.SDK_INT < 31) {
            loadSoftwarePublicKey()?.let {
                cachedPublicKey = it
                return Result.success(it)
            }
        }
        try {
            // getCertificate gives null for an unknown alias, so the chain yields nothing and the
            // software lookup below runs.
            keyStore.getCertificate(alias)?.publicKey?.encoded?.let {
                cachedPublicKey = it
                return Result.success(it)
            }
        } catch (e: Exception) {
            AppLogger.i("keystore public", e = e)
        }
        loadSoftwarePublicKey()?.let {
            cachedPublicKey = it
            return Result.success(it)
        }
        return Result.failure(IllegalStateException("No identity key"))
    }

    /**
     * Null when the preferences cannot be opened, the entry is missing or blank, or the Base64
     * does not decode.
     */
    private fun loadSoftwarePublicKey(): ByteArray? {
        val enc = runCatching { openEncryptedPrefs().getString(KEY_X509, null) }.getOrNull()
        if (enc.isNullOrBlank()) return null
        return runCatching { Base64.decode(enc, Base64.NO_WRAP) }.getOrNull()
    }

    /**
     * Rebuilds the software private key from PKCS#8 bytes. Any decode or parse error is logged and
     * turned into null. The keystore private key is never returned here.
     */
    fun loadSoftwarePrivateKey(): PrivateKey? {
        val enc = runCatching { openEncryptedPrefs().getString(KEY_PKCS8, null) }.getOrNull()
        if (enc.isNullOrBlank()) return null
        return runCatching {
            val pkcs8 = Base64.decode(enc, Base64.NO_WRAP)
            KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(pkcs8))
        }.getOrElse {
            AppLogger.i("load software private", e = it)
            null
        }
    }

    /**
     * Both parts are required. For example, enabled=true with an empty cred_id gives false.
     */
    fun isEnabled(): Boolean =
        prefs.getBoolean(PREF_ENABLED, false) && !prefs.getString(PREF_CRED_ID, "").isNullOrBlank()

    /**
     * A successful activity result with a blank id is treated like a failure. Both cases fall back
     * to Credential Manager registration.
     */
    suspend fun registerMessageLock(activity: FragmentActivity): Result<Unit> {
        return launchFidoActivity(activity, register = true, credentialB64 = null).fold(
            onSuccess = { credId ->
                if (credId.isNotBlank()) {
                    // putBoolean returns the editor, so the id is written in the same commit as
                    // the flag.
                    prefs.edit { putBoolean(PREF_ENABLED, true).putString(PREF_CRED_ID, credId) }
                    AppLogger.e("Hardware lock via GMS FIDO2 id=${credId.take(12)}")
                    Result.success(Unit)
                } else registerHardwareMessageLock(activity)
            },
            onFailure = { e ->
                AppLogger.i("GMS FIDO2 register failed – Credential Manager fallback", e = e)
                registerHardwareMessageLock(activity)
            }
        )
    }

    /**
     * Without an enabled lock this succeeds without prompting. Any successful activity result
     * counts, whatever string it carries, and a failure retries through Credential Manager with
     * the stored id.
     */
    suspend fun assertMessageLock(activity: FragmentActivity): Result<Unit> {
        if (!isEnabled()) return Result.success(Unit)
        val credIdB64 = prefs.getString(PREF_CRED_ID, "").orEmpty()
        return launchFidoActivity(activity, register = false, credentialB64 = credIdB64).fold(
            onSuccess = { Result.success(Unit) },
            onFailure = { e ->
                AppLogger.i("GMS FIDO2 assert failed – Credential Manager fallback", e = e)
                assertHardwareMessageLock(activity, credIdB64)
            }
        )
    }

    // FidoLockActivity completes the shared deferred with its result.
    private suspend fun launchFidoActivity(
        activity: FragmentActivity,
        register: Boolean,
        credentialB64: String?
    ): Result<String> = try {
        // The deferred is published before startActivity so the activity can find it when it
        // starts.
        val deferred = CompletableDeferred<Result<String>>()
        InitialSyncAction.pendingResult = deferred
        activity.startActivity(
            Intent(activity, FidoLockActivity::class.java)
                .putExtra("register", register)
                .putExtra("cred", credentialB64.orEmpty())
        )
        // Suspends until the activity completes the deferred. CancellationException is rethrown
        // below so cancelling the caller does not become a failed Result that would trigger the
        // fallback.
        deferred.await()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * On API 30 and later, devices with fingerprint or face hardware get a BiometricPrompt. Every
     * other case is handed to DeviceCredentialAuth.
     */
    suspend fun promptBiometricAuth(activity: FragmentActivity, title: String, subtitle: String?): Result<Unit> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val packageManager = context.packageManager
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    packageManager.hasSystemFeature(PackageManager.FEATURE_FACE))
            ) {
                // Only success or an error resumes the coroutine. A single unrecognised biometric
                // reports onAuthenticationFailed, which is not overridden, and the prompt stays
                // open.
                return suspendCancellableCoroutine { cont ->
                    val executor = context.mainExecutor
                    // No negative button is set, which BiometricPrompt requires when
                    // DEVICE_CREDENTIAL is among the allowed authenticators.
                    val promptInfo = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setSubtitle(subtitle)
                        .setAllowedAuthenticators(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
                        .build()
                    val callback = object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            // The isActive check keeps a late callback from resuming a coroutine
                            // that was already cancelled or resumed.
                            if (cont.isActive) cont.resume(Result.success(Unit))
                        }

                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            if (cont.isActive) {
                                cont.resume(Result.failure(IllegalStateException(errString.toString())))
                            }
                        }
                    }
                    val prompt = BiometricPrompt(activity, executor, callback)
                    prompt.authenticate(promptInfo)
                    // Cancelling the waiting coroutine dismisses the prompt.
                    cont.invokeOnCancellation { prompt.cancelAuthentication() }
                }
            }
        }
        return DeviceCredentialAuth.authenticate(activity, title, subtitle)
    }

    suspend fun registerHardwareMessageLock(activity: FragmentActivity): Result<Unit> {
        return runCatching {
            // A fresh 32-byte challenge per request, encoded as unpadded base64url as WebAuthn
            // JSON expects.
            val challenge = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val challengeB64 = Base64.encodeToString(challenge, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            // A random 16-byte user handle, so every registration gets a new one.
            val userId = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val userIdB64 = Base64.encodeToString(userId, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            // Asks a cross-platform authenticator, hinted as a security key, for a non-resident
            // ES256 credential. It requests no attestation and sets a 120000 ms (two-minute)
            // timeout.
            val json = JSONObject()
                .put("challenge", challengeB64)
                .put(
                    "rp",
                    JSONObject()
                        .put("name", "Example Messenger")
                        .put("id", RP_ID)
                )
                .put(
                    "user",
                    JSONObject()
                        .put("id", userIdB64)
                        .put("name", "example-lock")
                        .put("displayName", "Example message lock")
                )
                .put(
                    "pubKeyCredParams",
                    JSONArray().put(JSONObject().put("type", "public-key").put("alg", COSE_ES256))
                )
                .put(
                    "authenticatorSelection",
                    JSONObject()
                        .put("authenticatorAttachment", "cross-platform")
                        .put("userVerification", "preferred")
                        .put("residentKey", "discouraged")
                        .put("requireResidentKey", false)
                )
                .put(
                    "hints",
                    JSONArray().put("security-key")
                )
                .put("timeout", 120000)
                .put("attestation", "none")
                .toString()
            val request = CreatePublicKeyCredentialRequest(
                requestJson = json
            )
            // createCredential suspends until the user finishes and throws on error, which
            // runCatching turns into a failure.
            val response = credentialManager.createCredential(activity, request)
            // A return inside the runCatching block leaves the whole function, so failures
            // returned this way skip the onFailure logging.
            val passkey = response as? CreatePublicKeyCredentialResponse
                ?: return Result.failure(IllegalStateException("No passkey response"))
            val resp = JSONObject(passkey.registrationResponseJson)
            // optString gives an empty string for a missing field, so rawId is used only when id
            // is absent or blank.
            val credId = resp.optString("id").ifBlank { resp.optString("rawId") }
            if (credId.isBlank()) return Result.failure(IllegalStateException("No credential id"))
            prefs.edit {
                putBoolean(PREF_ENABLED, true)
                putString(PREF_CRED_ID, credId)
            }
            AppLogger.e("Hardware message lock registered id=${credId.take(12)}")
        }.onFailure { AppLogger.d("registerHardwareMessageLock", e = it) }
    }

    /**
     * allowCredentials limits the request to the stored credential over USB, NFC or BLE. Success
     * means a PublicKeyCredential came back with non-blank assertion JSON.
     */
    suspend fun assertHardwareMessageLock(activity: FragmentActivity, credId: String): Result<Unit> {
        return runCatching {
            val challenge = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val challengeB64 = Base64.encodeToString(challenge, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val allow = JSONArray().put(
                JSONObject()
                    .put("type", "public-key")
                    .put("id", credId)
                    .put("transports", JSONArray().put("usb").put("nfc").put("ble"))
            )
            val json = JSONObject()
                .put("challenge", challengeB64)
                .put("rpId", RP_ID)
                .put("timeout", 120000)
                .put("userVerification", "preferred")
                .put("hints", JSONArray().put("security-key"))
                .put("allowCredentials", allow)
                .toString()
            val option = GetPublicKeyCredentialOption(requestJson = json)
            val response = credentialManager.getCredential(
                context = activity,
                request = GetCredentialRequest(listOf(option))
            )
            val cred = response.credential as? PublicKeyCredential
                ?: return Result.failure(IllegalStateException("Not a security key"))
            if (cred.authenticationResponseJson.isBlank()) {
                return Result.failure(IllegalStateException("Empty assertion"))
            }
            AppLogger.e("Hardware message lock OK")
        }.onFailure { AppLogger.d("assertHardwareMessageLock", e = it) }
    }

    /**
     * Uses the application context so no activity is held. Names are encrypted with deterministic
     * AES-SIV so lookups by key still work, and values use AES-GCM under the default master key.
     */
    fun openEncryptedPrefs(): SharedPreferences {
        val appCtx = context.applicationContext
        val masterKey = MasterKey.Builder(appCtx, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            appCtx,
            "identity_soft_v1",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    companion object {
        // The callers' form MessageLockManager.x(manager) for the identity members.
        fun hasIdentityKey(manager: MessageLockManager): Boolean = manager.hasIdentityKey()
        fun ensureIdentityKeys(manager: MessageLockManager) = manager.ensureIdentityKeys()
        fun getIdentityFingerprint(manager: MessageLockManager): Result<String> = manager.getIdentityFingerprint()
        fun getIdentityBase64(manager: MessageLockManager): Result<String> = manager.getIdentityBase64()

        /** The safety number of a public key (X.509), as [getIdentityFingerprint] gives it for the own key. */
        fun fingerprintOf(key: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(key).joinToString(" ") { "%02x".format(it) }

        /**
         * Read and written by the keystore generation, lookup and existence checks.
         */
        private const val IDENTITY_KEY_ALIAS = "privarex_securechat_identity"
        /**
         * Must match in both registration and assertion, or the stored credential will not be
         * offered.
         */
        private const val RP_ID = "messenger.example"
        private const val COSE_ES256 = -7

        /**
         * These four keys share the one encrypted file, so the lock state and the software key
         * pair are stored together.
         */
        private const val PREF_ENABLED = "enabled"
        private const val PREF_CRED_ID = "cred_id"
        private const val KEY_PKCS8 = "pkcs8"
        private const val KEY_X509 = "x509"
    }
}
