/*
 * Server reply tagged "lookup_email_result" giving the userId and online flag for an email. Here
 * from is fixed to "server" and to is an empty string, so neither is a constructor parameter.
 */
package app.signal

data class LookupEmailResultMessage(
    private val email: String,
    val userId: String,
    val online: Boolean
) : SignalMessage() {
    override val type = "lookup_email_result"
    override val from = "server"
    override val to = ""
    /**
     * Because email is private, this getter is how other code reads it.
     */
    fun getEmail(): String = email

    // The fixed sender and recipient take part in the hash as well
    override fun hashCode(): Int {
        // Because from and to are constants, they add the same amount to every hash, and only
        // email, userId and online change it.
        var result = from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + online.hashCode()
        return result
    }

    override fun toString(): String =
        "LookupEmailResult(from=$from, to=$to, email=$email, userId=$userId, online=$online)"
}
