/*
 * Checks EditPayloadParser on edit payloads (a marker line, a digest line, then body lines) and on
 * quoted-reply JSON, including inputs that give null.
 */
package app.chat.ui

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditPayloadParserTest {
    @Test
    fun editPayloadGivesDigestAndNewText() {
        // Everything after the digest line is the body, with its line breaks kept.
        val edit = EditPayloadParser.parse("OSMEDIT1\nab12cd\nnew text\nsecond line")!!
        assertEquals("ab12cd", edit.digest)
        assertEquals("new text\nsecond line", edit.body)
        // A marker and digest with no body line give null, as does the marker followed by anything
        // but a newline.
        assertNull(EditPayloadParser.parse("OSMEDIT1\nab12cd"))
        assertNull(EditPayloadParser.parse("OSMEDIT1 is just text"))
    }

    @Test
    fun quotedReplyGivesQuotedIdPreviewAndBody() {
        val quote = EditPayloadParser.parseQuote("""{"t":"quote","q":"msg-7","p":"earlier","b":"my answer"}""")!!
        assertEquals(listOf("msg-7", "earlier", "my answer"), listOf(quote.quotedId, quote.preview, quote.body))
        // parse also accepts quote JSON and returns its b field as the body.
        assertEquals("my answer", EditPayloadParser.parse("""{"t":"quote","q":"msg-7","p":"earlier","b":"my answer"}""")!!.body)
        assertNull(EditPayloadParser.parseQuote("""{"t":"other","q":"msg-7","b":"x"}"""))
        // Malformed JSON gives null rather than throwing.
        assertNull(EditPayloadParser.parseQuote("{ not json"))
    }
}
