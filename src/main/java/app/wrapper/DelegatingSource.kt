/*
 * Only commit depends on arity. Arity 0 sets pendingIndex and then filters entries, while any
 * other value sets currentIndex and releases from it. Each read returns the delegate's value in
 * both branches, and the delegate itself is never committed; the border is.
 */
package app.wrapper

import app.common.EntryFilters

// Delegates everything to the wrapped result; commit() also stores the index on the owner
// and cleans up the owner's state afterwards.
class DelegatingSource(
    val delegate: SizedContent,
    val paddingState: NotifyPeerJob,
    val margin: Int,
    val border: SizedContent,
    val arity: Int,
) : SizedContent {

    override fun valueMap(): Map<Any?, Any?> =
        when (arity) {
            0 -> delegate.valueMap()
            else -> delegate.valueMap()
        }

    override fun commit() {
        when (arity) {
            0 -> {
                paddingState.pendingIndex = margin
                border.commit()
                val filter = EntryFilters(paddingState, 24)
                // After the border commits, entries for which the EntryFilters predicate returns
                // true are removed from the map in place.
                paddingState.entriesByKey.entries.removeAll { filter.invoke(it) as Boolean }
            }

            else -> {
                paddingState.currentIndex = margin
                border.commit()
                // Reads back the index just stored, so the release starts at margin.
                paddingState.releaseFrom(paddingState.currentIndex)
            }
        }
    }

    override fun callback(): (Any?) -> Any? = when (arity) {
        0 -> delegate.callback()
        else -> delegate.callback()
    }

    override fun getHeight(): Int = when (arity) {
        0 -> delegate.getHeight()
        else -> delegate.getHeight()
    }

    override fun getWidth(): Int = when (arity) {
        0 -> delegate.getWidth()
        else -> delegate.getWidth()
    }
}
