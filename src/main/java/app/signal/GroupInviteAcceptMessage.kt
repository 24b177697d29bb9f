/*
 * Reply tagged "group_invite_accept" that carries a groupId and a displayName. The fields from and
 * to identify the two sides.
 */
package app.signal

data class GroupInviteAcceptMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val displayName: String
) : SignalMessage() {
    override val type: String
        get() = "group_invite_accept"

    override fun toString(): String =
        "GroupInviteAccept(from=$from, to=$to, groupId=$groupId, displayName=$displayName)"
}
