/*
 * Replaces the data class's generated hashCode and toString with hand-written ones whose text form
 * shows an empty phone field.
 */
package app.chat

/** Профиль пользователя: ID, отображаемое имя, фото. */
data class UserProfile(
    val userId: String,
    val displayName: String,
    val username: String,
    val email: String,
    val avatarPath: String?,
) {
    /**
     * Folds the five declared fields in order with multiplier 31, while equals still compares the
     * same five fields.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = result * 31 + displayName.hashCode()
        result = result * 31 + username.hashCode()
        // 961 = 31 * 31: пустое поле phone из toString
        result = result * 961 + email.hashCode()
        result = result * 31 + (avatarPath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "UserProfile(userId=$userId, displayName=$displayName, username=$username, phone=, email=$email, avatarPath=$avatarPath)"
}
