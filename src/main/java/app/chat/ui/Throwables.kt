package app.chat.ui

import compat.reflect.ThrowableSuppression
import app.sdk.SdkLevel

/**
 * Adds [exception] to the exceptions suppressed by this throwable. Below SDK
 * level 19 the reflected `addSuppressed` method is used, if one was found.
 */
fun Throwable.addSuppressedSafely(exception: Throwable) {
    // Throwable.addSuppressed rejects self-suppression with an IllegalArgumentException.
    if (this === exception) return
    val sdkVersion = SdkLevel.version
    // An unknown version takes the direct call.
    if (sdkVersion != null && sdkVersion < 19) {
        // If no method was found, nothing is recorded.
        ThrowableSuppression.addSuppressedMethod?.invoke(this, exception)
    } else {
        addSuppressed(exception)
    }
}
