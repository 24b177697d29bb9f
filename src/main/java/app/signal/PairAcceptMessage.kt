package app.signal

/**
 * Accepts a pairing; carries an SDP plus identity info.
 */
data class PairAcceptMessage(
	override val from: String,
	override val to: String,
	val sdp: String,
	val publicKey: String?,
	val fingerprint: String?,
	val displayName: String,
	val avatarBase64: String?
) : SignalMessage() {
	/**
	 * Same fields as PairInviteMessage; only the class and this type string differ.
	 */
	override val type: String
		get() = "pair_accept"
}
