/*
 * Invitation tagged "group_invite" carrying the group's id and title, a member list and an inviter
 * name. The member list is kept as raw JSON text and is not parsed here.
 */
package app.signal

data class GroupInviteMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val groupTitle: String,
    val membersJson: String,
    val invitedByName: String
) : SignalMessage() {
    override val type: String
        get() = "group_invite"

    override fun toString(): String =
        "GroupInvite(from=$from, to=$to, groupId=$groupId, groupTitle=$groupTitle, membersJson=$membersJson, invitedByName=$invitedByName)"
}
