/*
 * Carries optional contact, group and invite IDs plus an invites flag; all default to empty.
 */
package app.chat3

data class NotificationDeepLink(
    val contactId: String? = null,
    val groupId: String? = null,
    val inviteId: String? = null,
    val openInvites: Boolean = false,
)
