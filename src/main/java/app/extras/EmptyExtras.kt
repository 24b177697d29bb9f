/*
 * Extras with no entries, where get returns null for every key.
 */
package app.extras

/** Singleton empty. */
object EmptyExtras : Extras() {
    override fun <T : Any> get(key: ExtrasKey<T>): T? = null
}
