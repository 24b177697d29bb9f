/*
 * Implements fixed unary functions chosen by kind and shared as instances in the companion. Kind 0
 * hides a DismissTarget and returns Unit; kinds 1 and 2 read a payload's code and always answer
 * SendOutcome.OK; other kinds map a StateSnapshot to an action through StateRules.
 */
package app.state

import app.functions.UnaryFunction

class ActionDispatcher(val kind: Int) : UnaryFunction {
    override fun invoke(o: Any?): Any? = when (kind) {
        0 -> {
            val dismissTarget = o as DismissTarget
            dismissTarget.setVisible(false)
            Unit
        }
        1 -> {
            val p = o as ActionPayload
            @Suppress("UNUSED_VARIABLE") val code = p.code
            SendOutcome.OK
        }
        2 -> {
            val p = o as ActionPayload
            @Suppress("UNUSED_VARIABLE") val code = p.code
            SendOutcome.OK
        }
        3 -> StateRules.actionFor(o as StateSnapshot)
        else -> StateRules.actionFor(o as StateSnapshot)
    }

    companion object {
        val DISMISS_ACTION = ActionDispatcher(0)
        val PAYLOAD_TO_OK = ActionDispatcher(1)
        val OTHER_PAYLOAD_TO_OK = ActionDispatcher(2)
        val SNAPSHOT_TO_ACTION = ActionDispatcher(3)
        val OTHER_SNAPSHOT_TO_ACTION = ActionDispatcher(4)
    }
}
