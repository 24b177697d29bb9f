@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class BinaryLambda(completion: Continuation<Any?>?) : RestrictedContinuationImpl(completion), FunctionBase<Any?> {
    override val arity: Int
        get() = 2

    override fun toString(): String {
        // Renders as a lambda signature only while completion is null; otherwise it uses the inherited
        // text.
        return if (this.completion == null) Reflection.renderLambdaToString(this) else super.toString()
    }
}
