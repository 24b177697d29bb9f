/*
 * Orders Comparable values naturally when direction is 0, and in reverse for any other direction
 * value.
 */
package ordering

class ComparableOrder(val direction: Int) : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = when (direction) {
        0 -> a.compareTo(b)
        else -> b.compareTo(a)
    }

    /**
     * Hands back the opposite shared instance rather than wrapping this one, so
     * ComparableOrder(5).reversed() yields NATURAL.
     */
    override fun reversed(): Comparator<Comparable<Any>> = when (direction) {
        0 -> REVERSED
        else -> NATURAL
    }

    companion object {
        val NATURAL: ComparableOrder = ComparableOrder(0)
        val REVERSED: ComparableOrder = ComparableOrder(1)
    }
}
