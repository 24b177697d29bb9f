package app.wrapper2

import app.functions.NullaryFunction
import kotlin.jvm.internal.m_2

/** 函数包装类 */
class FunctionHolder(function: NullaryFunction<*>) {
    /**
     * Throws ClassCastException at construction when function is not an m_2.
     */
    val function: m_2 = function as m_2
}
