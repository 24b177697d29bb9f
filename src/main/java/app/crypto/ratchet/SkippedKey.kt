package app.crypto.ratchet

/** A message key kept for a message that has not arrived yet: its chain, its number and the key. */
class SkippedKey(
    val chainId: String,
    val msgNum: Int,
    val messageKey: ByteArray
)
