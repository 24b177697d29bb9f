package app.signal

/**
 * Rejects a pairing, with a reason.
 */
data class PairReject(
	private val from: String,
	private val to: String,
	private val reason: String
) : SignalMessage() {

	override fun getFrom(): String {
		return from
	}

	override fun getTo(): String {
		return to
	}

	/**
	 * reason is private with no getter; only from, to and type are exposed.
	 */
	override fun getType(): String {
		return "pair_reject"
	}
}
