package app.signal

/**
 * Starts a pairing; carries an SDP plus identity info.
 */
data class PairInviteMessage(
	override val from: String,
	override val to: String,
	val sdp: String,
	val publicKey: String?,
	val fingerprint: String?,
	val displayName: String,
	val avatarBase64: String?
) : SignalMessage() {

	/**
	 * The data-class toString prints every field, avatarBase64 included.
	 */
	override val type: String
		get() = "pair_invite"
}
