@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.hashset

import androidx.collection.MutableScatterSet

/**
 * Walks the full slots of [table] in slot order; [remove] takes out the element returned last.
 */
internal class HashTableIterator(private val table: MutableScatterSet<Any?>) : MutableIterator<Any?> {
    /** The slot of the element returned last, or -1 when there is none to remove. */
    var index = -1

    private val elements = iterator { yieldElements(table, this@HashTableIterator) }

    override fun hasNext(): Boolean = elements.hasNext()

    override fun next(): Any? = elements.next()

    override fun remove() {
        if (index != -1) {
            table.removeElementAt(index)
            index = -1
        }
    }
}
