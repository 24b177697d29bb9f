/*
 * Reads the list at the argument's integer value and returns null for every kind; a non-number or
 * out-of-range index throws instead.
 */
package app.chat.ui2

import kotlin.jvm.internal.Lambda

class ListIndexLambda(
    @JvmField val kind: Int,
    @JvmField val list: List<*>,
) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                list[(p1 as Number).toInt()]
                return null
            }
            else -> {
                list[(p1 as Number).toInt()]
                return null
            }
        }
    }
}
