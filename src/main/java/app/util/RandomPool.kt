package app.util

import java.util.Random

/**
 * One [Random] per thread, made on the thread's first read. [kind] is the tag the callers pass;
 * every kind holds the same thing.
 */
class RandomPool(val kind: Int) : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
