package app.coroutine

import U4.a_2
import U4.b_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class ContextualContinuation(completion: Continuation<Any?>?, val _context: CoroutineContext?) :
    a_2(completion) {
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    /**
     * Throws IllegalStateException when the continuation was built with no context, for example
     * from a null completion.
     */
    override val context: CoroutineContext
        get() = checkNotNull(_context)

    @Transient var intercepted: Continuation<Any?>? = null

    override fun l() {
        val intercepted = intercepted
        // Nothing is released when nothing was intercepted or the continuation intercepted to
        // itself.
        if (intercepted != null && intercepted !== this) {
            // The context must hold an interceptor
            context[ContinuationInterceptor]!!
            // Any intercepted continuation that is not a p5.f_2 throws ClassCastException here.
            val dispatched = intercepted as p5.f_2
            // Spin until no other thread holds the reusable continuation slot
            while (p5.f_2.R.get(dispatched) === p5.a_2.c) {
            }
            (p5.f_2.R.get(dispatched) as? k5.h_2)?.q()
        }
        this.intercepted = b_2.K
    }
}
