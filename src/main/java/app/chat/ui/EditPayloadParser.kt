package app.chat.ui

import app.data.files.ParsedQuote
import org.json.JSONObject

/**
 * The structured TEXT payloads of a direct message:
 * - an edit, `OSMEDIT1\n<digest of the edited message's ciphertext>\n<new text>` (EditMessage);
 * - a reply that quotes another message, `{"t":"quote","q":<quoted message id>,"p":<preview>,"b":<reply text>}`.
 * Any other text is plain and parses to null.
 */
object EditPayloadParser {
    private const val EDIT_MAGIC = "OSMEDIT1"

    /** An edit carries [digest]; a quoted reply carries [quote]; [body] is the text to show. */
    class Payload(val digest: String?, val quote: ParsedQuote?, val body: String)

    fun parse(text: String): Payload? =
        parseEdit(text) ?: parseQuote(text)?.let { Payload(null, it, it.body) }

    /** The new text keeps its own line breaks: only the first two separate the fields. */
    fun parseEdit(text: String): Payload? {
        if (!text.startsWith(EDIT_MAGIC + "\n")) return null
        val lines = text.split("\n", limit = 3)
        if (lines.size < 3 || lines[1].isBlank()) return null
        return Payload(lines[1].trim(), null, lines[2])
    }

    fun parseQuote(text: String): ParsedQuote? {
        if (!text.trimStart().startsWith("{")) return null
        val json = try {
            JSONObject(text)
        } catch (_: Exception) {
            return null
        }
        if (json.optString("t") != "quote") return null
        val quotedId = json.optString("q")
        if (quotedId.isBlank() || !json.has("b")) return null
        return ParsedQuote(quotedId, json.optString("p"), json.optString("b"))
    }
}
