package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * The caller supplies the arity, unlike BinaryLambda's fixed two; toString follows the same completion
 * rule.
 */
abstract class VariableArityLambda(override val arity: Int, completion: Continuation<Any?>?) :
    ContextualContinuation(completion), FunctionBase<Any?> {
    override fun toString(): String {
        return if (this.completion == null) Reflection.renderLambdaToString(this) else super.toString()
    }
}
