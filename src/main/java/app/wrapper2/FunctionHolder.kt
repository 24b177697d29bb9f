package app.wrapper2

import app.functions.NullaryFunction
import kotlin.jvm.internal.Lambda

/** 函数包装类 */
class FunctionHolder(function: NullaryFunction) {
    /**
     * Throws ClassCastException at construction when function is not a Lambda.
     */
    val function: Lambda<*> = function as Lambda<*>
}
