package app.transport

/** Invitation to a group, carrying its member list as JSON. */
data class GroupInviteWire(
    val groupId: String,
    val groupTitle: String,
    val fromUserId: String,   // sender of the invite
    val invitedByName: String,
    val membersJson: String,
) : ControlMessage()
