/*
 * Presents a MutableScatterSet as a standard MutableSet by reading the table's internal metadata,
 * elements and capacity, which the file-level suppression makes reachable. Most operations forward
 * to the table. addAll, removeAll and retainAll report a change by comparing the size before and
 * after. removeAll repeats the table's open-addressing lookup inline for each element. retainAll
 * walks every control group and removes full slots whose element is absent from the argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.hashset

import androidx.collection.MutableScatterSet

internal class HashTableView(private val table: MutableScatterSet<Any?>) : MutableSet<Any?> {
    override val size: Int
        get() = table.size

    override fun isEmpty(): Boolean {
        return table.isEmpty()
    }

    override fun iterator(): MutableIterator<Any?> {
        return HashTableIterator(table)
    }

    override fun contains(element: Any?): Boolean {
        return table.contains(element)
    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        for (element in elements) if (!table.contains(element)) return false
        return true
    }

    override fun add(element: Any?): Boolean {
        return table.add(element)
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        val before = table.size
        // Inserts each element and reports a change only when the size differs afterwards.
        for (element in elements) table.add(element)
        return before != table.size
    }

    override fun clear() {
        table.clear()
    }

    override fun remove(element: Any?): Boolean {
        return table.remove(element)
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        val before = table.size
        for (element in elements) {
            // Probe groups of 8 control bytes for a slot holding the element
            val hash = (element?.hashCode() ?: 0) * -862048943
            val mixed = hash xor (hash shl 16)
            val hashLow = mixed and 0x7F
            val capacity = table.capacity
            // capacity serves as a bit mask, so wrap-around depends on it being one less than a
            // power of two.
            var probeOffset = (mixed ushr 7) and capacity
            var probeStep = 0
            var found = -1
            search@ while (true) {
                val controlWords = table.metadata
                val wordIndex = probeOffset shr 3
                val bitOffset = (probeOffset and 7) shl 3
                // Reads 8 control bytes from probeOffset across two longs. Offset 13 gives word 1
                // and bitOffset 40, so the top 3 bytes of word 1 join the low 5 bytes of word 2.
                // At bitOffset 0 the first term is masked to 0.
                val group = (((-bitOffset.toLong()) shr 63) and (controlWords[wordIndex + 1] shl (64 - bitOffset))) or
                    (controlWords[wordIndex] ushr bitOffset)
                val candidates = (hashLow * 72340172838076673L) xor group
                // Each set bit flags a control byte that may equal hashLow, and each candidate is
                // then confirmed by comparing elements.
                var matches = candidates.inv() and (candidates - 72340172838076673L) and -9187201950435737472L
                while (matches != 0L) {
                    val index = ((matches.countTrailingZeroBits() shr 3) + probeOffset) and capacity
                    if (table.elements[index] == element) {
                        found = index
                        break@search
                    }
                    matches = matches and (matches - 1L)
                }
                // An empty slot in the group ends the probe
                if ((group and (group.inv() shl 6) and -9187201950435737472L) != 0L) break
                probeStep += 8
                // The step grows by 8 each round, so from offset p the probe visits p, p+8, p+24,
                // p+48, each masked by capacity.
                probeOffset = (probeOffset + probeStep) and capacity
            }
            if (found >= 0) table.removeElementAt(found)
        }
        return before != table.size
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        val before = table.size
        val controlWords = table.metadata
        val lastGroup = controlWords.size - 2
        if (lastGroup >= 0) {
            var group = 0
            while (true) {
                var word = controlWords[group]
                // Skip groups that hold no full slot
                if ((((word.inv() shl 7) and word) and -9187201950435737472L) != -9187201950435737472L) {
                    // The last group is scanned for 7 slots, all others for 8
                    val slots = 8 - ((group - lastGroup).inv() ushr 31)
                    // slots is 7 when group equals lastGroup, since 0.inv() ushr 31 is 1; earlier
                    // groups give a negative difference that inverts to a non-negative number, so
                    // they get 8.
                    for (i in 0 until slots) {
                        // A byte below 128 marks a full slot, and word is a local copy, so
                        // removals inside this group do not change the bytes still being scanned.
                        if ((word and 0xFFL) < 128L) {
                            val index = (group shl 3) + i
                            if (table.elements[index] !in elements) table.removeElementAt(index)
                        }
                        word = word shr 8
                    }
                    if (slots != 8) break
                }
                if (group == lastGroup) break
                group++
            }
        }
        return before != table.size
    }
}
