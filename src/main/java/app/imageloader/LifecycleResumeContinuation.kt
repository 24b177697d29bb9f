/*
 * Holds fields for one suspended call; k records the resumed result, sets label's sign bit, then
 * passes itself to T6.a.
 */
package app.imageloader

import Q3.T6
import S4.d_2
import U4.c_2
import androidx.lifecycle.p_2
import kotlin.jvm.internal.x_2

internal class LifecycleResumeContinuation(completion: d_2) : c_2(completion) {
    var ref: x_2? = null
    var owner: p_2? = null
    var result: Any? = null
    var label: Int = 0

    override fun k(result: Any?): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return T6.a(null, this)
    }
}
