/*
 * Routes a result by kind: 0 forwards it to the wrapped listener, 1 passes it to a TaskAdapter as
 * an Outcome, and any other kind notifies every listener registered under the string key once.
 */
package app.callback

import app.session.TaskAdapter

class ListenerDispatcher(
    var value: Any? = null,
    val kind: Int = 0,
) : ResultListener {

    override fun onResult(o: Any?) {
        when (kind) {
            0 -> {
                val listener = (value as ResultListener?) ?: throw NullPointerException("Listener is not set.")
                listener.onResult(o)
            }
            1 -> {
                // A null result becomes Outcome(-3).
                val outcome = (o as Outcome?) ?: Outcome(-3)
                (value as TaskAdapter).dispatchResult(outcome)
            }
            else -> {
                val outcome = o as Outcome?
                // Take the waiters under the lock, notify them outside it.
                val waiters = synchronized(ListenerRegistry.lock) {
                    // Returns silently when nothing is registered under the key; removing the
                    // entry means a later result for that key finds nothing.
                    val pending = ListenerRegistry.listeners[(value as String)] ?: return
                    ListenerRegistry.listeners.remove(value as String)
                    pending
                }
                for (i in waiters.indices) waiters[i].onResult(outcome)
            }
        }
    }

}
