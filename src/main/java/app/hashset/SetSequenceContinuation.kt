/*
 * Walks the set's control groups lazily and yields the element of each full slot in slot order.
 * Before each yield it stores the slot index in owner.index, so HashTableIterator knows which slot
 * produced the last element. metadata is read once, when iteration begins.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.hashset

import androidx.collection.MutableScatterSet

import kotlin.sequences.SequenceScope

internal suspend fun SequenceScope<Any?>.yieldElements(table: MutableScatterSet<Any?>, owner: HashTableIterator) {
    val controlWords = table.metadata
    val lastGroup = controlWords.size - 2
    if (lastGroup < 0) return
    var group = 0
    while (true) {
        var word = controlWords[group]
        // Skip groups that hold no full slot
        if ((((word.inv() shl 7) and word) and -9187201950435737472L) != -9187201950435737472L) {
            // The last group is scanned for 7 slots, all others for 8
            val slots = 8 - ((group - lastGroup).inv() ushr 31)
            for (i in 0 until slots) {
                // A byte below 128 marks a full slot; the final group covers only 7 slots, and the
                // walk ends after it.
                if ((word and 0xFFL) < 128L) {
                    val index = (group shl 3) + i
                    owner.index = index
                    yield(table.elements[index])
                }
                word = word shr 8
            }
            if (slots != 8) return
        }
        if (group == lastGroup) return
        group++
    }
}
