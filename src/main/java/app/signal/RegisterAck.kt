package app.signal

/**
 * Confirma el registre d'alias amb el servidor de signaling.
 */
data class RegisterAck(
	private val aliasOk: Boolean,
	private val aliasError: String?,
	private val alias: String?
)
