package app.signal

/**
 * Confirma el registre d'alias amb el servidor de signaling.
 */
data class RegisterAckMessage(
	val aliasOk: Boolean,
	val aliasError: String?,
	val alias: String?
)
