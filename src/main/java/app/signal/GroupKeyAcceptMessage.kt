/*
 * Key exchange reply tagged "group_key_accept" that holds a groupId, a displayName, a publicKey
 * and a fingerprint as strings. The class only stores and prints these values.
 */
package app.signal

data class GroupKeyAcceptMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val displayName: String,
    val publicKey: String,
    val fingerprint: String
) : SignalMessage() {
    override val type: String
        get() = "group_key_accept"

    override fun toString(): String =
        "GroupKeyAccept(from=$from, to=$to, groupId=$groupId, displayName=$displayName, publicKey=$publicKey, fingerprint=$fingerprint)"
}
