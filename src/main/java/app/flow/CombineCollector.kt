/*
 * Combines several flows into arrays of their latest values. Each source is collected in its own
 * coroutine, which sends index-tagged values into one shared channel buffered to the source count.
 * The loop below drains that channel in batches and keeps the newest value per source. Once every
 * source has produced a value, it calls transform after each batch.
 */
package app.flow

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.combineCollect(
    sources: Array<Flow<Any?>>,
    transform: suspend FlowCollector<Any?>.(Array<Any?>) -> Unit,
    collector: FlowCollector<Any?>,
) {
    val size = sources.size
    if (size == 0) return

    val current = arrayOfNulls<Any?>(size)
    current.fill(COMBINE_EMPTY)
    val channel = Channel<IndexedValue<Any?>>(size)
    val activeSources = AtomicInteger(size)

    for (i in 0 until size) {
        launch {
            try {
                sources[i].collect { value ->
                    channel.send(IndexedValue(i, value))
                }
            } finally {
                // The last finished source closes the channel, which ends the loop below.
                if (activeSources.decrementAndGet() == 0) {
                    channel.close()
                }
            }
        }
    }

    val lastEpoch = ByteArray(size)
    var remaining = size
    var epoch: Byte = 0

    while (true) {
        // The epoch marks which sources already delivered in this batch, by matching lastEpoch
        // entries.
        epoch++
        var element = channel.receiveCatching().getOrNull() ?: return
        while (true) {
            val (index, value) = element
            val previous = current[index]
            current[index] = value

            if (previous === COMBINE_EMPTY) {
                remaining--
            }

            // A second value from the same source ends the current batch.
            if (lastEpoch[index] == epoch) break
            lastEpoch[index] = epoch
            // tryReceive takes only values already buffered, without suspending, so values that
            // arrive together yield one transform call.
            element = channel.tryReceive().getOrNull() ?: break
        }

        if (remaining == 0) {
            // Transform gets a fresh copy, so later writes to current leave it unchanged.
            val results = arrayOfNulls<Any?>(size)
            current.copyInto(results)
            collector.transform(results)
        }
    }
}

private val COMBINE_EMPTY = Any()
