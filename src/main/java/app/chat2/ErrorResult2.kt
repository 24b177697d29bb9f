package app.chat2

/**
 * A ChatState that carries only an error message.
 */
data class ErrorResult2(
    override val message: String,
) : ChatState() {
    override fun toString(): String = "Error(message=$message)"
}
