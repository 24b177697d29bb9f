package app.state

import app.functions.UnaryFunction
import app.node.StateBase
import app.util.ParcelUtil

class StateHolder : StateBase(), StateSetter {
    /**
     * This must be assigned before the first changing setState, or the lateinit access throws.
     */
    lateinit var onChange: UnaryFunction
    var state: ParcelUtil? = null

    // Calls onChange only when the state actually changes.
    override fun setState(t: ParcelUtil) {
        if (state != t) {
            state = t
            onChange(t)
        }
    }

}
