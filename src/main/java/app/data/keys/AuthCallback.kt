/*
 * Resumes a suspended coroutine with the outcome of a biometric prompt: a failure carrying the
 * error code and text, or success.
 */
package app.data.keys

import androidx.biometric.BiometricPrompt
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class AuthCallback constructor(@JvmField val completer: CancellableContinuation<Result<Unit>>) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        completer.resume(Result.failure(Exception("Authentication error $errorCode: $errString")))
    }

    /**
     * Failed attempts are not overridden, so the coroutine keeps waiting for success or an error.
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        completer.resume(Result.success(Unit))
    }

}
