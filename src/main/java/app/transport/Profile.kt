/*
 * Control message carrying a user's display name and an optional Base64 avatar.
 */
package app.transport

data class Profile(
    val userId: String,
    val name: String,
    val avatarBase64: String?,
) : ControlMessage()
