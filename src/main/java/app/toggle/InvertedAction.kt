/*
 * Calls onChange with the opposite of the enabled value captured at construction.
 */
package app.toggle

class InvertedAction(
    private val onChange: (Boolean) -> Unit,
    private val enabled: Boolean,
) : () -> Unit {
    override fun invoke(): Unit = onChange(!enabled)
}
