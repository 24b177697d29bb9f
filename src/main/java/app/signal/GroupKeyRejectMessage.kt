/*
 * Refusal tagged "group_key_reject" that names the group by groupId and gives a reason string.
 * Equality and hashing come from the data class.
 */
package app.signal

data class GroupKeyRejectMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val reason: String
) : SignalMessage() {
    override val type: String
        get() = "group_key_reject"

    override fun toString(): String =
        "GroupKeyReject(from=$from, to=$to, groupId=$groupId, reason=$reason)"
}
