/*
 * Wraps an upstream flow and, on each collect, picks a collection strategy from an integer mode,
 * casting the untyped argument to the type that mode expects. A mismatched argument therefore
 * fails with ClassCastException only when collected, not when constructed.
 */
package app.contacts

import C2.RetryPredicate
import G2.CollectorWrapper
import kotlin.jvm.internal.t_2
import n5.Flow
import n5.FlowCollector
import n5.T_2
import n5.catchImpl
import W.RefCollector

/**
 * Flow, jehož chování volí [mode]: 0, 1 a 4 sbírají upstream přes [CollectorWrapper],
 * 2 opakuje sběr upstreamu, dokud to [RetryPredicate] povolí, 3 sbírá upstream přes [RefCollector].
 */
internal class FlowOperator(
    private val upstream: Flow<Any?>,
    private val arg1: Any?,
    private val mode: Int
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0 -> {
                val o = arg1 as GroupRepository
                upstream.collect(CollectorWrapper(collector, 1, o))
            }
            1 -> {
                val o = arg1 as MessageRepository
                upstream.collect(CollectorWrapper(collector, 2, o))
            }
            2 -> {
                val policy = arg1 as RetryPredicate
                var attempt = 0L
                // Each call collects upstream again; null ends the loop, while a non-null error
                // goes to the policy with the retries so far, starting at 0.
                var error: Throwable? = upstream.catchImpl(collector)
                while (error != null) {
                    if (!policy.shouldRetry(collector, error, attempt)) {
                        // The last error is rethrown once the policy refuses, so the collector
                        // sees the failure.
                        throw error
                    }
                    attempt++
                    error = upstream.catchImpl(collector)
                }
            }
            3 -> {
                val seen = t_2(0)
                val probe = RefCollector(seen, collector, arg1 as T_2, 2)
                upstream.collect(probe)
            }
            else -> {
                // Any mode outside 0 to 3, including the 4 set by the secondary constructor, lands
                // here.
                val o = arg1 as Function2<Any, Any, Any>
                upstream.collect(CollectorWrapper(collector, o))
            }
        }
    }

    constructor(
        upstream: Flow<Any?>,
        transform: Function2<*, *, *>
    ) : this(
        upstream,
        transform,
        4
    )
}
