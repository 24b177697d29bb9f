package app.data.keys

import app.biometric.BiometricCallbackBase
import app.biometric.prompt.BiometricAuthResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class AuthCallback constructor(@JvmField val completer: CancellableContinuation<Result<Unit>>) : BiometricCallbackBase() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        completer.resume(Result.failure(Exception("Authentication error $errorCode: $errString")))
    }

    override fun onAuthenticationSucceeded(result: BiometricAuthResult) {
        completer.resume(Result.success(Unit))
    }

}
