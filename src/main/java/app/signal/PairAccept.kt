package app.signal

/**
 * Accepts a pairing; carries an SDP plus identity info.
 */
data class PairAccept(
	private val from: String,
	private val to: String,
	private val sdp: String,
	private val publicKey: String?,
	private val fingerprint: String?,
	private val displayName: String,
	private val avatarBase64: String?
) : SignalMessage() {

	override fun getFrom(): String {
		return from
	}

	override fun getTo(): String {
		return to
	}

	/**
	 * Same fields as PairInvite; only the class and this type string differ.
	 */
	override fun getType(): String {
		return "pair_accept"
	}
}
