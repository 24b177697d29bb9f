/*
 * Reply tagged "group_invite_reject" that names the group by groupId and carries a free-text
 * reason. Its toString prints all four fields.
 */
package app.signal

data class GroupInviteRejectMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val reason: String
) : SignalMessage() {
    override val type: String
        get() = "group_invite_reject"

    override fun toString(): String =
        "GroupInviteReject(from=$from, to=$to, groupId=$groupId, reason=$reason)"
}
