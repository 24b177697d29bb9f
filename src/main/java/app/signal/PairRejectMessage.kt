package app.signal

/**
 * Rejects a pairing, with a reason.
 */
data class PairRejectMessage(
	override val from: String,
	override val to: String,
	val reason: String
) : SignalMessage() {
	/**
	 * The wire type; reason goes out as "reason".
	 */
	override val type: String
		get() = "pair_reject"
}
