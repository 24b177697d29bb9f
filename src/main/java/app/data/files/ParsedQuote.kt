package app.data.files

/**
 * A reply split into the id of the quoted message, its preview and the reply body.
 */
data class ParsedQuote(
    val quotedId: String,
    val preview: String,
    val body: String,
)
