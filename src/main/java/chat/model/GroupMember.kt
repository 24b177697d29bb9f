/*
 * Records a user's membership in a group, an optional key and a role that defaults to MEMBER.
 */
package chat.model

data class GroupMember(
    val groupId: String,
    val userId: String,
    val displayName: String,
    val publicKey: ByteArray? = null,
    val role: String = "MEMBER",
    val joinedAt: Long
) {
    // A member is identified by its group and user alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupMember) return false
        return groupId == other.groupId && userId == other.userId
    }

    /**
     * Hashes only the two identity fields, matching equals, so changes to other fields keep the
     * same hash.
     */
    override fun hashCode(): Int = 31 * groupId.hashCode() + userId.hashCode()
}
