package app.extras

/** Extras whose values can be set after construction. */
class MutableExtras(initialExtras: Extras = EmptyExtras) : Extras() {

    /**
     * Entries are copied once here, so later sets on this instance leave initialExtras unchanged.
     */
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T : Any> get(key: ExtrasKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    /** Insert or replace a value for the given [key]. */
    operator fun <T : Any> set(key: ExtrasKey<T>, element: T?) {
        // A null element is stored as is, and get then returns null for that key.
        map[key] = element
    }

}
