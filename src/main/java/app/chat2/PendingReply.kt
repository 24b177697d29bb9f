/*
 * Immutable pair of an id and a preview string, compared by value.
 */
package app.chat2

data class PendingReply(
    val id: String,
    val preview: String,
)
