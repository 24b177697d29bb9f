package app.chat

/**
 * An access- or insertion-ordered map that keeps at most [maxEntries] entries, dropping the eldest.
 * [kind] only tells the two uses apart (0 = recent group message ids, 1 = saved payload hashes).
 */
class BoundedLruMap<K, V>(
    private val maxEntries: Int,
    loadFactor: Float,
    accessOrder: Boolean,
    val kind: Int,
) : LinkedHashMap<K, V>(maxEntries, loadFactor, accessOrder) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxEntries
}
