package app.coroutine

import U4.g_2
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class BinaryLambda(completion: Continuation<Any?>?) : g_2(completion), FunctionBase<Any?> {
    override val arity: Int
        get() = 2

    override fun toString(): String {
        // Renders as a lambda signature only while K is null; otherwise it uses the inherited
        // text.
        return if (this.K == null) Reflection.renderLambdaToString(this) else super.toString()
    }
}
