@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.jvm.internal.CompletedContinuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class ContextualContinuation(completion: Continuation<Any?>?, val _context: CoroutineContext?) :
    ContinuationImpl(completion, _context) {
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    /**
     * Throws IllegalStateException when the continuation was built with no context, for example
     * from a null completion.
     */
    override val context: CoroutineContext
        get() = checkNotNull(_context)

    @Transient var intercepted: Continuation<Any?>? = null

    // The kotlin runtime intercepts (dispatches) only its own ContinuationImpl, so this class
    // extends it and releases through it as well.
    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Nothing is released when nothing was intercepted or the continuation intercepted to
        // itself.
        if (intercepted != null && intercepted !== this) {
            // The context must hold an interceptor; it waits for and detaches the reusable
            // continuation.
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
        super.releaseIntercepted()
    }
}
