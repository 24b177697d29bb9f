package app.extras

/** Extra values attached to a request, looked up by typed keys. */
abstract class Extras {
    /** The stored entries; only [MutableExtras] adds to them. */
    val map: MutableMap<ExtrasKey<*>, Any?> = LinkedHashMap()

    abstract operator fun <T : Any> get(key: ExtrasKey<T>): T?
}

/** A key for one extra value of type [T]; keys compare by identity. */
class ExtrasKey<T : Any>
