/*
 * Group metadata update tagged "group_meta" that carries a title, a member list as JSON text and
 * an optional Base64 avatar. A null avatar prints as "null" in toString.
 */
package app.signal

data class GroupMetaUpdateMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val groupTitle: String,
    val avatarBase64: String?,
    val membersJson: String
) : SignalMessage() {
    override val type: String
        get() = "group_meta"

    override fun toString(): String =
        "GroupMetaUpdate(from=$from, to=$to, groupId=$groupId, groupTitle=$groupTitle, avatarBase64=$avatarBase64, membersJson=$membersJson)"
}
