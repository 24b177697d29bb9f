/*
 * Key offer tagged "group_key_offer" carrying a group id and title, a display name, and a public
 * key with its fingerprint as plain strings. As a data class, its equality compares all seven
 * fields.
 */
package app.signal

data class GroupKeyOfferMessage(
    override val from: String,
    override val to: String,
    val groupId: String,
    val groupTitle: String,
    val displayName: String,
    val publicKey: String,
    val fingerprint: String
) : SignalMessage() {
    override val type: String
        get() = "group_key_offer"

    override fun toString(): String =
        "GroupKeyOffer(from=$from, to=$to, groupId=$groupId, groupTitle=$groupTitle, displayName=$displayName, publicKey=$publicKey, fingerprint=$fingerprint)"
}
