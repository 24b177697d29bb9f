package app.state

// All instances wrap ActionDispatcher.DISMISS_ACTION, so any two instances are equal
// and share its hash code.
class SingletonReferenceKey {
    private val f: Any get() = ActionDispatcher.DISMISS_ACTION

    override fun equals(other: Any?): Boolean {
        // f always equals itself here, so only the type check decides equality.
        return other is SingletonReferenceKey && other.f == this.f
    }

    override fun hashCode(): Int = (ActionDispatcher.DISMISS_ACTION).hashCode()

}
