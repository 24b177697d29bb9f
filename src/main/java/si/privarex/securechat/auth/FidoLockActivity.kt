/*
 * Runs a FIDO2 registration or sign-in through Play Services and hands the outcome back twice: as
 * the activity result and through the continuation stored in InitialSyncAction.pending. onCreate
 * picks the flow from the intent extras. register or authenticate builds the options and asks the
 * Fido2ApiClient for a pending intent, then launches it under RC_FIDO. onActivityResult parses the
 * error or credential bytes. Every path ends in one of two places: either failAndFinish, or a
 * success branch that resumes the continuation and clears it. Clearing it ensures a single call
 * resumes it.
 */
package si.privarex.securechat.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.Attachment
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import app.logging.AppLogger
import app.chat.ui.InitialSyncAction
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the Google Play Services FIDO2 register/sign flow and returns the result to the caller
 * via the activity result and [InitialSyncAction.pending].
 */
class FidoLockActivity : FragmentActivity() {

    /**
     * Request code shared by both flows; onActivityResult acts only on this code.
     */
    private val RC_FIDO = 7142

    /** Aborted registration/sign: return to caller as [Result.failure] (same as user denying auth). */
    private fun failAndFinish(error: String) {
        AppLogger.logger.notice("FidoLockActivity $error")
        setResult(Activity.RESULT_CANCELED)
        // Clearing pending right after resuming means any later completion path finds null and
        // skips resuming.
        InitialSyncAction.pending?.resumeWithException(IllegalStateException(error))
        InitialSyncAction.pending = null
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "register" extra means registration; a missing "cred" becomes an empty string,
        // which authenticate turns into an empty allow list.
        val doRegister = intent.getBooleanExtra("register", true)
        val serialized = intent.getStringExtra("cred") ?: ""
        // Exceptions thrown while the options are being built, such as a Base64 string that
        // decodes in neither alphabet, are caught here. Failures reported later by Play Services
        // arrive through the listeners instead.
        try {
            if (doRegister) register() else authenticate(serialized)
        } catch (e: Exception) {
            failAndFinish(e.message ?: "FIDO start failed")
        }
    }

    private fun register() {
        // A fresh random challenge and user id are drawn on each call, and this class keeps
        // neither one.
        val challenge = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val userId = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val rp = PublicKeyCredentialRpEntity("securechat.example", "Demo Secure Chat", null)
        val user = PublicKeyCredentialUserEntity(userId, "demo-lock", null, "Demo message lock")
        // Only one algorithm identifier is offered, so the authenticator must support it to create
        // a credential.
        val params = listOf(PublicKeyCredentialParameters("public-key", -7))
        // Cross-platform attachment asks for a roaming authenticator instead of the device's
        // built-in one; no resident key is required.
        val auth = AuthenticatorSelectionCriteria.Builder()
            .setAttachment(Attachment.fromString("cross-platform")).setRequireResidentKey(false).build()
        val rpts = PublicKeyCredentialCreationOptions.Builder().setRp(rp).setUser(user).setChallenge(challenge)
            .setParameters(params).setTimeoutSeconds(120.0).setAuthenticatorSelection(auth).build()

        val client: Fido2ApiClient = Fido.getFido2ApiClient(this)
        // The task only yields a PendingIntent. The real authenticator outcome comes back in
        // onActivityResult under RC_FIDO.
        client.getRegisterPendingIntent(rpts)
            .addOnSuccessListener { pi ->
                if (pi == null) failAndFinish("No pending intent")
                else startIntentSenderForResult(pi.intentSender, RC_FIDO, null, 0, 0, 0)
            }
            .addOnFailureListener { e -> failAndFinish(e.message ?: "Fido register") }
    }

    private fun authenticate(credId: String) {
        val challenge = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // With a blank id the allow list is empty, so the authenticator may offer any credential
        // it holds for this relying party.
        val allow = if (credId.isBlank()) emptyList() else {
            val decoded = try {
                // The URL-safe, unpadded form is tried first because it is the exact encoding
                // onActivityResult returns after registration. Input containing '+' or '/' fails
                // here and falls through to the standard alphabet.
                android.util.Base64.decode(credId, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
            } catch (_: Exception) {
                android.util.Base64.decode(credId, android.util.Base64.DEFAULT)
            }
            listOf(
                PublicKeyCredentialDescriptor(
                    "public-key",
                    decoded,
                    null,
                ),
            )
        }
        // The relying-party id must equal the one used in register, or credentials made there will
        // not match.
        val opts = PublicKeyCredentialRequestOptions.Builder().setChallenge(challenge).setTimeoutSeconds(120.0)
            .setRpId("securechat.example").setAllowList(allow).build()
        val client: Fido2ApiClient = Fido.getFido2ApiClient(this)
        client.getSignPendingIntent(opts)
            .addOnSuccessListener { pi ->
                if (pi == null) failAndFinish("No sign intent")
                else startIntentSenderForResult(pi.intentSender, RC_FIDO, null, 0, 0, 0)
            }
            .addOnFailureListener { e -> failAndFinish(e.message ?: "Fido sign") }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_FIDO -> {
                // No data at all is treated as the user backing out.
                if (data == null) {
                    failAndFinish("Cancelled")
                    return
                }
                // The error extra is checked before the credential, so an error response wins even
                // if credential bytes are also present.
                val errBytes = data.getByteArrayExtra("FIDO2_ERROR_EXTRA")
                if (errBytes != null) {
                    val err = try {
                        SafeParcelableSerializer.deserializeFromBytes(errBytes, AuthenticatorErrorResponse.CREATOR)
                    } catch (_: Exception) {
                        null
                    }
                    // If the error bytes can't be deserialized, the flow still fails, just with
                    // the generic message.
                    failAndFinish(err?.errorMessage ?: "FIDO error")
                    return
                }
                // The credential is read under the first key, with the second key as a fallback.
                val cred = data.getByteArrayExtra("FIDO2_CREDENTIAL_EXTRA")
                    ?: data.getByteArrayExtra("FIDO2_RESPONSE_EXTRA")
                if (cred == null) {
                    failAndFinish("Empty FIDO response")
                    return
                }
                try {
                    val pkc: PublicKeyCredential = SafeParcelableSerializer.deserializeFromBytes(cred, PublicKeyCredential.CREATOR)
                    val resp = pkc.response
                    // After registration the key handle is returned as unpadded URL-safe Base64,
                    // which the caller can pass back as "cred". After sign-in the credential id is
                    // returned, or "ok" when that is null.
                    val idStr = when (resp) {
                        is AuthenticatorAttestationResponse ->
                            android.util.Base64.encodeToString(resp.keyHandle, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
                        else -> pkc.id ?: "ok"
                    }
                    setResult(Activity.RESULT_OK, Intent().putExtra("id", idStr))
                    InitialSyncAction.pending?.resume(idStr)
                    InitialSyncAction.pending = null
                } catch (e: Exception) {
                    failAndFinish(e.message ?: "Parse FIDO")
                    // The return skips the finish below, because failAndFinish has already
                    // finished the activity.
                    return
                }
                finish()
            }
        }
    }
}
