package app.chat2

/** The outcome of looking up a message sender's profile; only a found one has a name to show. */
sealed class ProfileLookup

/** A sender whose profile was found, with the name it shows. */
data class ProfileFound(val displayName: String) : ProfileLookup()
