package app.chat2

/**
 * A ChatResult that carries only an error message.
 */
data class ErrorResult2(
    override val message: String,
) : ChatResult() {
    override fun toString(): String = "Error(message=$message)"
}
