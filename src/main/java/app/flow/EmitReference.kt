/*
 * A reusable suspend function object that forwards each value to the collector's emit.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

internal object EmitReference : suspend (FlowCollector<Any?>, Any?) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Any?>,
        value: Any?,
    ) = collector.emit(value)
}
