package app.text

import app.stream.LineIterator
import java.io.BufferedReader

/**
 * The lines of a reader as a sequence that can be iterated once; [LineIterator] reads them.
 */
internal class LineSource(val source: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = LineIterator(this)
}
