package app.signal

/**
 * Starts a pairing; carries an SDP plus identity info.
 */
data class PairInvite(
	private val from: String,
	private val to: String,
	private val sdp: String,
	private val publicKey: String?,
	private val fingerprint: String?,
	private val displayName: String,
	private val avatarBase64: String?
) : SignalMessage() {

	/**
	 * Only from, to and type are exposed; the data-class toString still prints every field,
	 * avatarBase64 included.
	 */
	override fun getFrom(): String {
		return from
	}

	override fun getTo(): String {
		return to
	}

	override fun getType(): String {
		return "pair_invite"
	}
}
