package app.chat.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred

/**
 * The one outstanding FIDO request: MessageLockManager sets [pendingResult] before it starts
 * FidoLockActivity and awaits it; the activity answers through [pending], which completes the
 * same deferred with the credential id or the failure.
 */
object InitialSyncAction {
    @Volatile
    var pendingResult: CompletableDeferred<Result<String>>? = null

    /** Setting it to null drops the handle; a set continuation other than null is ignored. */
    var pending: Continuation<String>?
        get() = pendingResult?.let { deferred -> Continuation(EmptyCoroutineContext) { deferred.complete(it) } }
        set(value) {
            if (value == null) pendingResult = null
        }
}
