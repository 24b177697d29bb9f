/*
 * Tests a StateSnapshot against argument through StateRules.matches, treating a null answer as
 * false.
 */
package app.state

import app.functions.UnaryFunction

class ConditionCheck(val argument: Int, val kind: Int) : UnaryFunction {
    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> StateRules.matches(o as StateSnapshot, argument) ?: false
        else -> StateRules.matches(o as StateSnapshot, argument) ?: false
    }

}
